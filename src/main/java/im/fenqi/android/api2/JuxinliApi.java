/*
 * Sends Juxinli reset and collect requests as fastjson-serialized model objects; the reset path
 * takes a POST that returns a JuxinliResponse and a PUT that returns a finished flag.
 */
package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.api.parser.JuxinliResponseDecoder;
import im.fenqi.android.model.JuxinliApply;
import im.fenqi.android.model.JuxinliResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JuxinliApi extends BaseApi {

    /**
     * PUT to "juxinli/reset" with a JuxinliResponse body; reports the reply's "finished" flag
     * through onSuccess, whether it is true or false.
     */
    public void requestRestPassword(HttpClient client, JuxinliResponse juxinliResponse, final ResponseCallback<Boolean> callback) {
        putJson(client, "juxinli/reset", JSON.toJSONString(juxinliResponse), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean finished = response.getBoolean("finished");
                if (callback != null) {
                    callback.onSuccess(finished);
                }
            }
        });
    }

    /**
     * POST to the same "juxinli/reset" path, so the HTTP method alone separates this from
     * requestRestPassword; the reply is decoded whole by JuxinliResponseDecoder.
     */
    public void requestRestCaptcha(HttpClient client, JuxinliApply juxinliApply, final ResponseCallback<JuxinliResponse> callback) {
        postJson(client, "juxinli/reset", JSON.toJSONString(juxinliApply), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JuxinliResponseDecoder decoder = new JuxinliResponseDecoder();
                JuxinliResponse jxlReponse = decoder.Create(response);
                if (callback != null) {
                    callback.onSuccess(jxlReponse);
                }
            }
        });
    }

    /**
     * The success reply is discarded, and callback gets no onSuccess from this handler.
     */
    public void requestCollect(HttpClient client, JuxinliResponse juxinliResponse, ResponseCallback<String> callback) {
        putJson(client, "juxinli/collect", JSON.toJSONString(juxinliResponse), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }
}
