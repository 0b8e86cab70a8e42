package im.fenqi.android.api.client;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api2.CallbackHandler;
import im.fenqi.android.api2.HttpClient;
import im.fenqi.android.api2.HttpClientImpl;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the POS, payday-loan and cash-loan clients share: the application and product calls that
 * FenqiApi dispatches by the class of the application or scanner, and the headers of the client's
 * own HttpClient. Each client talks to the host stored under its host key.
 */
public abstract class LoanClient {

    protected final HttpClient client;

    protected LoanClient(Context context, String hostKey) {
        client = new HostHttpClient(context, hostKey);
        addStoredAccessToken(client);
    }

    public abstract void addApplication(Application application, ResponseCallback<String> callback);

    public abstract void cancelApplication(Application application, ResponseCallback<String> callback);

    public abstract void getAgreement(Application application, String type, ResponseCallback<Agreement> callback);

    public abstract void putAgreement(Application application, User user, String password, ResponseCallback<String> callback);

    public abstract void getProduct(Scanner scanner, ResponseCallback<Product> callback);

    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }

    public void removeHeader(String name) {
        client.removeHeader(name);
    }

    /**
     * PUT with no body on "<resource>/<id>/cancel"; a reply of "success": false fails with the
     * cancel error, as ApplicationApi2 does.
     */
    protected void putCancel(String url, final ResponseCallback<String> callback) {
        client.put(url, (RequestParams) null, new SuccessFlagHandler(callback, R.string.error_cancel_application));
    }

    /**
     * PUT {"userId": ..., "password": ...} on the agreement resource, as ApplicationApi2 does.
     */
    protected void putAgreementPassword(String url, User user, String password, final ResponseCallback<String> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("userId", user.getId());
        request.put("password", password);
        client.put(url, JSON.toJSONString(request), "application/json; charset=utf-8",
                new SuccessFlagHandler(callback, R.string.error_put_agreement));
    }

    private static class SuccessFlagHandler extends CallbackHandler {
        private final int errorRes;

        SuccessFlagHandler(ResponseCallback<String> callback, int errorRes) {
            super(callback);
            this.errorRes = errorRes;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");
            ResponseCallback<String> callback = getCallBack();
            if (callback != null) {
                if (success) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(0, App.getInstance().getString(errorRes), null, null);
                }
            }
        }
    }

    /**
     * After a restart the saved account's token is sent again, as LoginApi does after a login.
     */
    static void addStoredAccessToken(HttpClient client) {
        Account account = DataManager.getInstance().getAccount();
        if (account != null) {
            client.addHeader("access-token", account.getAccessToken());
        }
    }

    /**
     * Resolves a resource path against the host stored under hostKey. The key is read on every
     * request, so a changed host setting applies at once. Sends the app's version, as UbtClient does.
     */
    static class HostHttpClient extends HttpClientImpl {
        private final String hostKey;

        HostHttpClient(Context context, String hostKey) {
            super(context);
            this.hostKey = hostKey;
            addHeader("app-version", AppUtils.getVersion(context));
        }

        @Override
        public String getApiUrl(String url) {
            return DataManager.getInstance().getBuildConfigValue(hostKey) + "/" + url;
        }
    }
}
