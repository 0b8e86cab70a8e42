/*
 * Payday-loan application requests. One creates an application by posting the serialized model and
 * returns its id. Two others PUT small JSON maps: a password to the application's moneyTransfer
 * path, and a mobile and code to its validationCode path. Each response goes through a
 * CallbackHandler, so a canceled caller receives no failure events.
 */
package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaydayloanApplicationApi extends BaseApi {

    public void addApplication(HttpClient client, PaydayloanApplication paydayloanApplication, final ResponseCallback<String> callback) {
        String json = JSON.toJSONString(paydayloanApplication);
        LogUtils.d("PdlApplication", "addApplication " + json);
        // The callback receives only the new application's id. A response without "id" makes
        // getString throw a JSONException.
        postJson(client, "pdl-application", json, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                String result = json.getString("id");
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    public void putMoneyTransfer(HttpClient client, String id, String password, final ResponseCallback<String> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("password", password);

        // The success handler is empty, so the caller gets no onSuccess from this request. Only
        // failure, finish and progress reach it through CallbackHandler.
        putJson(client, String.format("pdl-application/%s/moneyTransfer", id), JSON.toJSONString(map), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) {
            }
        });
    }

    public void validationCode(HttpClient client, String id, String mobile, String code, final ResponseCallback<String> callback) {

        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("mobile", mobile);
        jsonMap.put("code", code);

        // As with putMoneyTransfer, success is not passed on to the callback.
        putJson(client, String.format("pdl-application/%s/validationCode", id), JSON.toJSONString(jsonMap), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) {
            }
        });
    }

}
