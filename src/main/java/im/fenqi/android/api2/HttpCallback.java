package im.fenqi.android.api2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver for one request's outcome: success with text, JSON or nothing, failure with a status
 * plus text or JSON, upload progress, and a closing onFinish; isNotCanceled lets senders skip
 * reports for abandoned requests.
 */
public interface HttpCallback {
    // callback functions
    void onSuccess(String message);
    void onSuccess(JSONObject response) throws JSONException;
    void onSuccess();
    boolean isNotCanceled();
    void onFinish();
    void onFailed(int statusCode, String message);
    void onFailed(int statusCode, JSONObject response) throws JSONException;
    void onProgress(int current, int total);
}
