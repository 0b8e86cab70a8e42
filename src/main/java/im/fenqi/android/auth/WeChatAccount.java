/*
 * Runs a WeChat login through the WeChat SDK and two HTTP calls. requestOAuth asks the installed
 * WeChat app for an authorization; getData later takes the code stored in DataManager under
 * "wx_code" and exchanges it for an access token. It saves the token response under "wx_account",
 * then fetches the user profile with the token and openid and hands that JSON to the caller's
 * ResponseCallback. The code must already be in DataManager before getData runs, and getData
 * consumes it.
 */
package im.fenqi.android.auth;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import im.fenqi.android.R;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccount {

    /**
     * Created once in the constructor with the app id from the build config key "wx_id"; detach,
     * registerApp and unregisterApp pass straight through to it.
     */
    private IWXAPI api;
    private Context context;

    public WeChatAccount(Context context) {
        this.context = context;
        // The third argument, true, turns on the SDK's signature check for this app.
        this.api = WXAPIFactory.createWXAPI(context, DataManager.getInstance()
                                                                .getBuildConfigValue("wx_id"), true);
    }

    public void detach() {
        api.detach();
    }

    /**
     * The callback sees onFinish alone when no code is stored. Otherwise it gets onSuccess with
     * the profile JSON or an onFailed, then onFinish. Every call to it first checks for null and
     * isCanceled().
     */
    public void getData(final Context context, final ResponseCallback<String> callback) {
        final String code = DataManager.getInstance().getStringValue("wx_code");
        if (TextUtils.isEmpty(code)) {
            LogUtils.e("WeiXinAccount", "get wx_code null");
            if (callback != null && !callback.isCanceled()) {
                callback.onFinish();
            }
            return;
        }

        // The code is cleared before the request goes out, so a second getData call finds it empty
        // and only reports onFinish.
        DataManager.getInstance().setValue("wx_code", null);

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        final RequestParams params = new RequestParams();
        params.add("appid", DataManager.getInstance().getBuildConfigValue("wx_id"));
        params.add("secret", DataManager.getInstance().getBuildConfigValue("wx_secret"));
        params.add("code", code);
        params.add("grant_type", "authorization_code");
        // The same handler object serves both the token request and the profile request, so its
        // two fields are what tell the phases apart.
        client.get(context, "https://api.weixin.qq.com/sns/oauth2/access_token", params, new
                JsonHttpResponseHandler() {

            private boolean userInfoRequested = false;

            // Set when the user-info request is issued, so the token request's finish is not
            // passed on to the caller.
            private boolean skipNextFinish = false;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!userInfoRequested) {
                    // The whole token response is saved before parsing, so it is kept even when
                    // access_token or openid turns out to be missing.
                    DataManager.getInstance().setValue("wx_account", response.toString());
                    try {
                        String accessToken = response.getString("access_token");
                        String openId = response.getString("openid");
                        RequestParams getUserInfo = new RequestParams();
                        getUserInfo.add("access_token", accessToken);
                        getUserInfo.add("openid", openId);
                        // Both flags are set before the second request is issued, so its response
                        // takes the else branch below and its finish reaches the caller.
                        userInfoRequested = true;
                        skipNextFinish = true;
                        client.get(context, "https://api.weixin.qq.com/sns/userinfo",
                                getUserInfo, this);
                    } catch (JSONException e) {
                        // A token response without access_token or openid is reported as a
                        // failure.
                        e.printStackTrace();
                        LogUtils.e("WeiXinAccount", "getData onSuccess JSONException");
                        if (callback != null && !callback.isCanceled()) {
                            callback.onFailed(statusCode, "JSONException",
                                    "get_user:" + userInfoRequested, null);
                        }
                    }
                } else if (callback != null && !callback.isCanceled()) {
                    // Second phase: the raw user-info JSON is the result.
                    callback.onSuccess(response.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                // Used for a failure whose body is plain text and not JSON; the message falls back
                // to a fixed string when there is no throwable.
                String message = throwable != null ? throwable.toString() : "getData onFailure";
                if (callback != null && !callback.isCanceled()) {
                    callback.onFailed(statusCode, responseString, message, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                String errorMessage = null;
                // With no JSON body, the message comes from the error_unknown string and the
                // detail records the phase, for example "get_user:true throwable:...".
                if (null == errorResponse) {
                    errorMessage = context.getString(R.string.error_unknown);
                    String detail = "get_user:" + userInfoRequested;
                    if (throwable != null) {
                        detail += " throwable:" + throwable.toString();
                    }
                    if (callback != null && !callback.isCanceled()) {
                        callback.onFailed(statusCode, errorMessage, detail, null);
                    }
                    return;
                }
                try {
                    // WeChat's errcode replaces the HTTP status. For example,
                    // {"errcode":123,"errmsg":"x"} in the token phase gives onFailed(123, "x",
                    // "get_user:false", null).
                    statusCode = errorResponse.getInt("errcode");
                    errorMessage = errorResponse.getString("errmsg");
                    LogUtils.d("WeiXinAccount", "error_code:" + statusCode + " error_msg:" +
                            errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = "JSONException";
                    LogUtils.e("WeiXinAccount", "getData onFailure JSONException");
                } finally {
                    // Runs even when parsing fails. The status is then still the HTTP one unless
                    // errcode was already read.
                    if (callback != null && !callback.isCanceled()) {
                        callback.onFailed(statusCode, errorMessage, "get_user:" + userInfoRequested,
                                null);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (skipNextFinish) {
                    skipNextFinish = false;
                    return;
                }
                if (callback != null && !callback.isCanceled()) {
                    callback.onFinish();
                }
            }
        });
    }

    public void registerApp() {
        api.registerApp(DataManager.getInstance().getBuildConfigValue("wx_id"));
    }

    /**
     * Returns 0 when the request was handed to WeChat, 5 when sendReq returns false, and 1 after
     * showing a toast when WeChat is not installed.
     */
    public int requestOAuth() {

        // Registers again on every call, so callers need not call registerApp first.
        registerApp();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "lender.example";
        if (api.isWXAppInstalled()) {
            boolean ret = api.sendReq(req);
            if (!ret) {
                return 5;
            }
            return 0;
        }
        Toast toast = Toast.makeText(context, R.string.error_wx_un_install, Toast.LENGTH_SHORT);
        // The toast is shown through VdsAgent.showToast and not through toast.show().
        VdsAgent.showToast(toast);
        return 1;
    }

    public void unregisterApp() {
        api.unregisterApp();
    }
}
