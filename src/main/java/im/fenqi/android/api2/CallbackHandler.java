/*
 * Adapts low-level HttpCallback events to a ResponseCallback. Success, failure, finish and
 * progress events are passed on only while the wrapped callback exists and is not canceled.
 * Subclasses supply the JSON success handler, which turns the body into a model and calls the
 * callback themselves. Failure bodies are parsed into an ApiResult so the callback receives a
 * message and a code.
 */
package im.fenqi.android.api2;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.App;
import im.fenqi.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallbackHandler implements HttpCallback {
    public CallbackHandler(ResponseCallback cb) {
        callback = cb;
    }

    /**
     * Prefers the fragment's host activity over the stored activity. Returns null when the
     * callback is not a BaseCallback or has neither owner.
     */
    public Activity Activity() {
        if (callback != null) {
            if (callback instanceof BaseCallback) {
                BaseCallback cb = (BaseCallback) callback;
                Fragment fragment = cb.getFragment();
                if (fragment != null) {
                    return fragment.getActivity();
                }
                Activity activity = cb.Activity();
                if (activity != null)
                    return activity;
            }
        }
        return null;
    }

    private ResponseCallback callback;

    public ResponseCallback getCallBack() {
        return callback;
    }


    /**
     * A null callback counts as canceled, so every forwarding method below does nothing in that
     * case.
     */
    @Override
    public boolean isNotCanceled() {
        return callback != null && !callback.isCanceled();
    }

    @Override
    public void onSuccess(String content) {
        if(isNotCanceled()) {
            callback.onSuccess(content);
        }
    }

    @Override
    public void onSuccess() {
        if(isNotCanceled()) {
            callback.onSuccess(null);
        }
    }

    /**
     * The error body is parsed before the cancel check. A parse failure that leaves parserError
     * therefore propagates even when the callback is already canceled.
     */
    @Override
    public void onFailed(int statusCode, JSONObject json) throws JSONException {
        ApiResult ret = parserError(json);
        if (isNotCanceled()) {
            callback.onFailed(statusCode, ret.getMessage(), ret.getCode(), json);
        }
    }

    @Override
    public void onFailed(int statusCode, String msg) {
        // Failures without a JSON body reach the callback with a null code and null JSON.
        if (isNotCanceled()) {
            callback.onFailed(statusCode, msg, null, null);
        }
    }

    public ApiResult parserError(JSONObject jsonResp) throws JSONException {
        ApiResult result = null;

        try {
            // Accepts either a wrapping "error" object or error fields at the top level. If
            // "error" exists but is not an object, org.json's getJSONObject throws a
            // JSONException. That exception propagates instead of taking the fallback below.
            JSONObject errorObject = jsonResp.has("error") ? jsonResp.getJSONObject("error") : jsonResp;
            result = JSON.parseObject(errorObject.toString(), ApiResult.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            result = new ApiResult();
            result.setMessage(App.getInstance().getString(R.string.json_error));
        }

        return result;
    }

    @Override
    public void onFinish() {
        if (isNotCanceled()) {
            callback.onFinish();
        }
    }

    @Override
    public void onProgress(int progress, int max) {
        if (isNotCanceled()) {
            callback.onProgress(progress, max);
        }
    }
}
