/*
 * Point-of-sale application requests. They create an application and return its id, and fetch its
 * agreement in two forms: the type "create" reads HTML and the type "query" reads a URL. They also
 * ask whether photos are needed, and upload group and IOU photos through PhotoUploader's shorter
 * base64 overload. Success handlers call the callback only when it is non-null.
 */
package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.TypeModel;
import im.fenqi.android.utils.PhotoPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PosApplicationApi extends BaseApi {

    public void addApplication(HttpClient client, PosApplication application, final ResponseCallback<String> result) {
        String json = JSON.toJSONString(application);
        // A response without "id" makes getString throw a JSONException instead of delivering a
        // result.
        postJson(client, "pos-application", json, new CallbackHandler(result) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                String id = json.getString("id");
                if (result != null) {
                    result.onSuccess(id);
                }
            }
        });
    }

    public void getCreateAgreement(HttpClient client, String id, final ResponseCallback<Agreement> callback) {
        RequestParams params = new RequestParams();
        params.put("type", "create");

        get2(client, String.format("pos-application/%s/agreement", id), params, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                String agreementContent = json.getString("html");
                // The HTML is wrapped in a TypeModel and delivered as an Agreement. Its type comes
                // from the response and is 1 when "type" is absent or not a number.
                TypeModel typeModel = new TypeModel(0);
                typeModel.setContent(agreementContent);
                typeModel.setType(json.optInt("type", 1));
                if (callback != null) {
                    callback.onSuccess(typeModel);
                }
            }
        });
    }

    /**
     * Same path as getCreateAgreement, but the query type reads "url" and wraps it in a plain
     * Agreement.
     */
    public void getQueryAgreement(HttpClient client, String id, final ResponseCallback<Agreement> callback) {
        RequestParams params = new RequestParams();
        params.put("type", "query");

        get2(client, String.format("pos-application/%s/agreement", id), params, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                String agreementUrl = json.getString("url");
                Agreement agreement = new Agreement(1);
                agreement.setContent(agreementUrl);
                if (callback != null) {
                    callback.onSuccess(agreement);
                }
            }
        });
    }


    public void isPhotoNeeded(HttpClient client, String appDate, String policyNo, final ResponseCallback<Boolean> r) {
        RequestParams params = new RequestParams();
        params.put("key", policyNo);

        // appDate fills the path segment, and policyNo is sent as the "key" query parameter.
        get2(client, String.format("pos-application/%s/photos-needed", appDate), params, new CallbackHandler(r) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false".
                // Any other value throws a JSONException.
                boolean result = json.getBoolean("data");
                if (r != null) {
                    r.onSuccess(result);
                }
            }
        });
    }

    /**
     * Uploads one file under the key d1GroupPhoto to the application's photos path.
     */
    public void uploadD1GroupPicture(HttpClient client, String appDate, String filePath, ResponseCallback<String> result) {
        PhotoPayload photoPayload = new PhotoPayload();
        photoPayload.setPhotoKey("d1GroupPhoto");
        photoPayload.setFilePath(filePath);
        PhotoUploader.uploadBase64Photo(client, String.format("pos-application/%s/photos", appDate), photoPayload, result);

    }

    /**
     * Uploads one file under the key iouIdentifier to a separate iou path.
     */
    public void uploadIOUPicture(HttpClient client, String appDate, String filePath, ResponseCallback<String> result) {
        PhotoPayload photoPayload = new PhotoPayload();
        photoPayload.setPhotoKey("iouIdentifier");
        photoPayload.setFilePath(filePath);
        PhotoUploader.uploadBase64Photo(client, String.format("pos-application/%s/iou", appDate), photoPayload, result);
    }


}
