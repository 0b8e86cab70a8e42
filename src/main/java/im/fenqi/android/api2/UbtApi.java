package im.fenqi.android.api2;

import org.json.JSONObject;

/**
 * Sends a batch of behaviour-tracking events (already serialized JSON) to the "events" resource
 * of the client's host.
 */
public class UbtApi extends BaseApi {

    public void post(HttpClient client, String data, final ResponseCallback<String> callback) {
        postJson(client, "events", data, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null)
                    callback.onSuccess(response.toString());
            }
        });
    }
}
