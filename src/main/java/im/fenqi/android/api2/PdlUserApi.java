/*
 * Per-user payday-loan requests, all under the user's pdl-user path. They set the chosen product,
 * change the repayment sum, read the summarized bill, and list required job-certificate
 * attachments. They also upload several attachments in one base64 photo call. Each response
 * handler turns the body into the value the callback expects and checks the callback for null
 * before calling it.
 */
package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.parser.AttachmentJsonParser;
import im.fenqi.android.model.Attachment;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.RepaymentInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.PhotoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdlUserApi extends BaseApi {
    public void putProduct(HttpClient client, User user, PaydayloanApplication paydayloanApplication, final ResponseCallback<String> callback) {
        // Sends the whole application as JSON and passes back the "id" field of the response. A
        // missing id throws a JSONException.
        putJson(client, String.format("pdl-user/%s/product", user.getId()), JSON.toJSONString(paydayloanApplication), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                String result = json.getString("id");
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    public void changeRepaymentSum(HttpClient client, User user, String repaymentSum, final ResponseCallback<String> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf on a null String gives "null", so a null sum is sent as the literal text
        // null.
        map.put("repayment", String.valueOf(repaymentSum));
        RequestParams requestParams = new RequestParams(map);

        post2(client, String.format("pdl-user/%s/repayment", user.getId()), requestParams, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) {
                // The callback gets an empty string, not anything from the response body.
                if (callback != null)
                    callback.onSuccess(new String());
            }
        });
    }

    /**
     * The bill JSON is read by RepaymentInfo.initByJsonObject and delivered even though that step
     * is not checked here.
     */
    public void getPDLRepaymentInfo(HttpClient client, User user, final ResponseCallback<RepaymentInfo> callback) {
        get2(client, String.format("pdl-user/%s/summarizedBill", user.getId()), (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) {
                RepaymentInfo repaymentInfo = new RepaymentInfo();
                repaymentInfo.initByJsonObject(json);
                if (callback != null)
                    callback.onSuccess(repaymentInfo);
            }
        });
    }

    /**
     * Builds one payload per attachment, in list order. The attachment's content is used as the
     * file path, its name and type go as extra fields, the photo key is "content", and clean is
     * set to false. An empty list yields an empty payload array.
     */
    public void uploadAttachments(HttpClient client, User user, ArrayList<Attachment> list, ResponseCallback<String> result) {
        PhotoPayload[] photoPayloads = new PhotoPayload[list.size()];
        for (int i = 0; i < list.size(); i++) {
            photoPayloads[i] = new PhotoPayload();
            Attachment attachment = list.get(i);
            photoPayloads[i].setFilePath(attachment.getContent());
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("name", attachment.getName());
            param.put("type", attachment.getType());
            photoPayloads[i].setMap(param);
            photoPayloads[i].setPhotoKey("content");
            photoPayloads[i].setClean(false);
        }

        // All payloads go out in a single uploadBase64Photos call to the user's attachment path.
        PhotoUploader.uploadBase64Photos(client, true, user, String.format("pdl-user/%s/attachment", user.getId()), photoPayloads, result, false);
    }

    public void getAttachmentsList(HttpClient client, User user, final ResponseCallback<Attachment[]> responseCallback) {
        get2(client, String.format("pdl-user/%s/attachment/jobcertificate/required", user.getId()), (RequestParams) null, new CallbackHandler(responseCallback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Each entry of "items" is parsed in server order, so the result array has the
                // same length. An empty array gives an empty result; a missing one throws a
                // JSONException.
                JSONArray items = json.getJSONArray("items");
                Attachment[] result = new Attachment[items.length()];
                AttachmentJsonParser attachmentJsonParser = new AttachmentJsonParser();
                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    Attachment attachment = attachmentJsonParser.Create(item);
                    result[i] = attachment;
                }

                if (responseCallback != null)
                    responseCallback.onSuccess(result);
            }
        });
    }
}
