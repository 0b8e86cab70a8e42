/*
 * Posts a GPS reading as JSON to "gps" with no caller callback; the empty onSuccess drops the
 * reply, so the upload is fire-and-forget.
 */
package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.model.GPS;

import org.json.JSONObject;

public class GpsApi extends BaseApi {
    public void postData(HttpClient client, GPS gps) {
        String content = JSON.toJSONString(gps);
        postJson(client, "gps", content, new CallbackHandler(null) {
            @Override
            public void onSuccess(JSONObject response) {

            }
        });
    }
}
