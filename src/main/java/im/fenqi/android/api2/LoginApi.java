/*
 * Logs a user in by posting to "authentication", either with mobile and password or with mobile
 * and SMS code, and handles both replies in LoginCallback. That handler parses the account, clears
 * stored data when a different user logs in, adds the access token to FenqiApi's headers, stores
 * the account and any product id in DataManager, and returns a User holding only the id and user
 * type.
 */
package im.fenqi.android.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api.parser.AccountJsonParser;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends BaseApi {

    /**
     * verification is sent as the password field of a LoginRequest, whereas LoginBySmsCode sends
     * it as "code".
     */
    public void LoginByPhoneNumber(HttpClient client,
                                   String account,
                                   String verification,
                                   ResponseCallback<User> callback) {
        postJson(client, "authentication",
                buildLoginJson(account, verification),
                new LoginCallback(callback));
    }

    public void LoginBySmsCode(HttpClient client,
                               String account,
                               String verification,
                               ResponseCallback<User> callback) {

        // Builds {"mobile": account, "code": verification} directly instead of through a request
        // model.
        Map<String, String> data = new HashMap<>();
        data.put("mobile", account);
        data.put("code", verification);

        postJson(client, "authentication", JSON.toJSONString(data),
                new LoginCallback(callback));
    }

    private String buildLoginJson(String account, String verification) {
        RequestModels.LoginRequest loginRequest = new RequestModels.LoginRequest();
        loginRequest.setMobile(account);
        loginRequest.setPassword(verification);
        return JSON.toJSONString(loginRequest);
    }

    private class LoginCallback extends CallbackHandler {

        LoginCallback(ResponseCallback<User> resultCallback) {
            super(resultCallback);
        }

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            AccountJsonParser parser = new AccountJsonParser();
            Account account = parser.Create(response);

            User user = DataManager.getInstance().getUser();
            // Clearing happens only when the stored user's id differs from the new uid, so the
            // same user logging in again keeps stored data; a stored user must have a non-null id
            // here.
            if (user != null && !user.getId().equals(account.getUid()))
                DataManager.getInstance().clearAccount();
            // Every later request on the shared api carries the new token, also those that the
            // account's subscribers (NavigationMe's whiteList) send from setAccount.
            FenqiApi.getInstance().addHeader("access-token", account.getAccessToken());
            DataManager.getInstance().setAccount(account);

            if (response.has("productId")) {
                String productId = response.getString("productId");
                //登录后将产品号保存下来
                if (!TextUtils.isEmpty(productId) && !productId.equals("null")) {
                    PaydayloanScanner paydayloanScanner = new PaydayloanScanner();
                    paydayloanScanner.setProductId(productId);
                    DataManager.getInstance().savePaydayloanScanner(paydayloanScanner);
                }
            }

            User loginUser = new User();
            loginUser.setId(account.getUid());
            // optString yields an empty string when "userType" is absent, so a missing type does
            // not fail the login.
            loginUser.setUserType(response.optString("userType"));
            if (getCallBack() != null)
                getCallBack().onSuccess(loginUser);
        }
    }
}
