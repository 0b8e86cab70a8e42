/*
 * Sends payday-loan operations to the payday-loan server. The constructor registers this client
 * with FenqiApi under the PaydayloanApplication and PaydayloanScanner classes. The LoanClient
 * overrides cast the generic Application or Scanner to the payday type before handing it to one of
 * the per-resource api objects. Cancelling and signing build a "pdl-application/{id}/..." path and
 * go through the inherited helpers, while getAgreement sends its own GET and parses the reply
 * here. All calls are asynchronous and report only through the given ResponseCallback.
 */
package im.fenqi.android.api.client;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.CallbackHandler;
import im.fenqi.android.api2.NoticeFormApi;
import im.fenqi.android.api2.PaydayloanApplicationApi;
import im.fenqi.android.api2.PaydayloanProductApi;
import im.fenqi.android.api2.PdlUserApi;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Attachment;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanProduct;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.RepaymentInfo;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the payday-loan server (host key "host_pdl").
 */
public class PaydayLoanClient extends LoanClient {

    /**
     * There is one api object per server resource, and each is created once per client. The
     * methods below forward to one of them together with the inherited client.
     */
    private final PaydayloanApplicationApi applicationApi = new PaydayloanApplicationApi();
    private final PaydayloanProductApi productApi = new PaydayloanProductApi();
    private final PdlUserApi userApi = new PdlUserApi();
    private final NoticeFormApi noticeFormApi = new NoticeFormApi();

    /**
     * Registers through the reference it is given: FenqiApi is still being constructed.
     */
    public PaydayLoanClient(Context context, FenqiApi api) {
        // The super call must come first. Java runs the field initializers above right after it
        // returns, so the api objects already exist when this is handed out below.
        super(context, "host_pdl");
        // Only these two classes are passed as keys, so an Application or Scanner of another class
        // is not registered with this client here.
        api.registerApplication(PaydayloanApplication.class, this);
        api.registerScanner(PaydayloanScanner.class, this);
    }

    @Override
    public void addApplication(Application application, ResponseCallback<String> callback) {
        // The cast throws ClassCastException for any application that is not a
        // PaydayloanApplication.
        applicationApi.addApplication(client, (PaydayloanApplication) application, callback);
    }

    @Override
    public void cancelApplication(Application application, ResponseCallback<String> callback) {
        // For id "42" the path is "pdl-application/42/cancel". A null id is formatted as "null",
        // not rejected.
        putCancel(String.format("pdl-application/%s/cancel", application.getId()), callback);
    }

    /**
     * GET pdl-application/{id}/agreement?type=...; a reply with "url" is shown as a page address,
     * otherwise its "html" is shown.
     */
    @Override
    public void getAgreement(Application application, String type, final ResponseCallback<Agreement> callback) {
        // The type is the only query parameter, so the request is
        // pdl-application/{id}/agreement?type=<type>.
        RequestParams params = new RequestParams();
        params.put("type", type);
        client.get(String.format("pdl-application/%s/agreement", application.getId()), params, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                Agreement agreement;
                // "url" wins whenever present, even if "html" is also in the reply. Agreement(1)
                // marks URL content and Agreement(0) marks HTML content.
                if (json.has("url")) {
                    agreement = new Agreement(1);
                    agreement.setContent(json.getString("url"));
                } else {
                    agreement = new Agreement(0);
                    // If the reply has neither key, getString throws JSONException out of
                    // onSuccess and the callback's onSuccess is not called.
                    agreement.setContent(json.getString("html"));
                }
                // A null callback is allowed: the reply is still parsed and then dropped.
                if (callback != null)
                    callback.onSuccess(agreement);
            }
        });
    }

    @Override
    public void putAgreement(Application application, User user, String password, ResponseCallback<String> callback) {
        // This is the same resource path that getAgreement reads, here written through the
        // inherited helper together with the user and password.
        putAgreementPassword(String.format("pdl-application/%s/agreement", application.getId()), user, password, callback);
    }

    @Override
    public void getProduct(Scanner scanner, ResponseCallback<Product> callback) {
        // The cast throws ClassCastException for a scanner of any other class.
        productApi.get(client, (PaydayloanScanner) scanner, callback);
    }

    /**
     * Unlike getProduct, no scanner is needed here.
     */
    public void getDefaultProduct(ResponseCallback<PaydayloanProduct> callback) {
        productApi.getDefaultProduct(client, callback);
    }

    public void putPaydayloanProduct(User user, PaydayloanApplication application, ResponseCallback<String> callback) {
        // The application is passed as is, with no cast, because the signature already requires
        // the payday type.
        userApi.putProduct(client, user, application, callback);
    }

    public void changeRepaymentSum(User user, String repaymentSum, ResponseCallback<String> callback) {
        // The repayment sum is forwarded as the caller's string, with no parsing or range check
        // here.
        userApi.changeRepaymentSum(client, user, repaymentSum, callback);
    }

    public void getPDLRepaymentinfo(User user, ResponseCallback<RepaymentInfo> callback) {
        userApi.getPDLRepaymentInfo(client, user, callback);
    }

    public void getAttachmentsList(User user, ResponseCallback<Attachment[]> callback) {
        userApi.getAttachmentsList(client, user, callback);
    }

    public void uploadAttachments(User user, ArrayList<Attachment> attachments, ResponseCallback<String> callback) {
        // The list is passed straight through, so an empty list is not filtered out at this point.
        userApi.uploadAttachments(client, user, attachments, callback);
    }

    public void uploadNoticePicture(User user, String path, ResponseCallback<String> callback) {
        // This is the only method that uses noticeFormApi.
        noticeFormApi.uploadPicture(client, user, path, callback);
    }

    /**
     * applicationId and the payment password.
     */
    public void putMoneyTransfer(String applicationId, String password, ResponseCallback<String> callback) {
        applicationApi.putMoneyTransfer(client, applicationId, password, callback);
    }

    public void validationCode(String applicationId, String mobile, String code, ResponseCallback<String> callback) {
        // The mobile and code are forwarded unchanged with the application id.
        applicationApi.validationCode(client, applicationId, mobile, code, callback);
    }
}
