/*
 * Wraps the cash-loan application endpoints: each method builds a path from the application id,
 * serializes the request with fastjson, sends it through the BaseApi helpers, and turns the JSON
 * reply into a typed value for the caller's ResponseCallback. The handlers run when the reply
 * arrives, so results come back asynchronously and not by the time a method returns. Where the
 * server answers with a success flag, cancel and agreement confirmation turn a false flag into
 * onFailed with status 0 and a localized message. A null callback is allowed; the reply is still
 * parsed but nothing is reported.
 */
package im.fenqi.android.api2;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.CLContact;
import im.fenqi.android.model.CalUserDetail;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.utils.PhotoPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationApi2 extends BaseApi {

    /**
     * Posts the whole application object as JSON and hands back the id the server assigned, read
     * from the reply's "id" field.
     */
    public void addApplication(HttpClient client, CashLoanApplication cashLoanApplication, ResponseCallback<String> callback) {
        postJson(client, "clApplication", JSON.toJSONString(cashLoanApplication), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String appId = response.getString("id");
                if (callback != null)
                    callback.onSuccess(appId);
            }
        });
    }

    /**
     * Sends a PUT with no body to the cancel path; the outcome depends only on the reply's
     * "success" flag.
     */
    public void cancelApplication(HttpClient client, String applicationId, ResponseCallback<String> callback) {
        put(client, String.format("clApplication/%s/cancel", applicationId), null,
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        boolean success = response.getBoolean("success");
                        if (callback != null) {
                            if (success) {
                                callback.onSuccess(null);
                            } else {
                                // The App singleton supplies a Context so the error text can come
                                // from string resources even though no Activity is passed in.
                                Context app = App.getInstance();
                                // Status 0 marks a failure decided from the reply body rather than
                                // an HTTP status; the last two arguments are left null.
                                callback.onFailed(0, app.getString(R.string.error_cancel_application), null, null);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the agreement text; the cast of null to RequestParams selects the get2 overload that
     * takes RequestParams.
     */
    public void getAgreement(HttpClient client, String applicationId, ResponseCallback<Agreement> callback) {
        get2(client, String.format("clApplication/%s/agreement", applicationId), (RequestParams) null,
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        String agreement = response.getString("agreement");
                        // Only the content is filled from the reply; the constructor argument is
                        // passed as it stands.
                        Agreement agreementInfo = new Agreement(0);
                        agreementInfo.setContent(agreement);
                        if (callback != null)
                            callback.onSuccess(agreementInfo);
                    }
                });
    }

    /**
     * Confirms the agreement by sending the user id and password as a JSON object {"userId": ...,
     * "password": ...} in a PUT to the same path that getAgreement reads with GET.
     */
    public void putAgreement(HttpClient client, String applicationId, String account, String pass, ResponseCallback<String> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("userId", account);
        request.put("password", pass);
        putJson(client, String.format("clApplication/%s/agreement", applicationId), JSON.toJSONString(request),
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        boolean success = response.getBoolean("success");
                        if (callback != null) {
                            if (success) {
                                callback.onSuccess(null);
                            } else {
                                Context app = App.getInstance();
                                callback.onFailed(0, app.getString(R.string.error_put_agreement), null, null);
                            }
                        }
                    }
                });
    }

    /**
     * Wraps the list under a "contact" key, e.g. {"contact":[...]}, and reports the server's
     * success flag as is, so false arrives through onSuccess rather than onFailed.
     */
    public void updateContact(HttpClient client, String applicationId, List<CLContact> contacts, ResponseCallback<Boolean> callback) {
        Map<String, Object> contactMsg = new HashMap<>();
        contactMsg.put("contact", contacts);
        postJson(client, String.format("clApplication/%s/contact", applicationId), JSON.toJSONString(contactMsg),
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        boolean success = response.getBoolean("success");
                        if (callback != null) {
                            callback.onSuccess(success);
                        }
                    }
                });
    }

    /**
     * Copies the detail fields into a flat string map; income and the living address code go
     * through String.valueOf so the JSON carries them as strings. As in updateContact, a false
     * success flag is delivered through onSuccess.
     */
    public void updateUserDetail(HttpClient client, String applicationId, CalUserDetail calUserDetail, ResponseCallback<Boolean> callback) {
        Map<String, String> request = new HashMap<>();

        request.put("userId", calUserDetail.getUserId());
        request.put("purpose", calUserDetail.getPurpose());
        request.put("company", calUserDetail.getCompany());
        request.put("income", String.valueOf(calUserDetail.getIncome()));
        request.put("livingAddressCode", String.valueOf(calUserDetail.getLivingAddressCode()));
        request.put("livingAddress", calUserDetail.getLivingAddress());

        postJson(client, String.format("clApplication/%s/supplymental/material", applicationId), JSON.toJSONString(request),
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        boolean success = response.getBoolean("success");
                        if (callback != null) {
                            callback.onSuccess(success);
                        }
                    }
                });
    }

    /**
     * Names the photo field "headPhoto" and leaves reading, encoding and sending the file to
     * PhotoUploader, which reports to the same callback.
     */
    public void uploadHeadPhoto(HttpClient client, String applicationId, String headPhotoPath, ResponseCallback<String> callback) {
        PhotoPayload payload = new PhotoPayload();
        payload.setPhotoKey("headPhoto");
        payload.setFilePath(headPhotoPath);

        PhotoUploader.uploadBase64Photo(client, String.format("clApplication/%s/headPhoto", applicationId), payload, callback);
    }
}
