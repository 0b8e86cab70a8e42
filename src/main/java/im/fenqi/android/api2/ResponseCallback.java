package im.fenqi.android.api2;

import org.json.JSONObject;

/**
 * What a caller of the api hands in to receive the outcome of one request.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String message, String errorCode, JSONObject response);

    void onFinish();

    void onProgress(int written, int total);

    boolean isCanceled();
}
