/*
 * Adapts async-http JsonHttpResponseHandler events to an HttpCallback listener. Success bodies are
 * reshaped so the listener gets one JSONObject: a bare body is treated as the data, an array
 * becomes an "items" field, and an access-token response header is copied in. Failures become
 * localized messages. A 405 may open the update dialog instead, and a 401 or 403 clears the
 * access-token header and opens the login screen. Each call into the listener first checks that it
 * is non-null and not canceled.
 */
package im.fenqi.android.api;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpResponseException;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.activity.BaseActivity;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.api2.CallbackHandler;
import im.fenqi.android.api2.HttpCallback;
import im.fenqi.android.push.AppUpdater;
import im.fenqi.android.utils.LogUtils;

import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestResponseHandler extends JsonHttpResponseHandler {
    /**
     * May be null. A canceled listener receives no further callbacks.
     */
    private HttpCallback listener;

    public RestResponseHandler(HttpCallback listener) {
        this.listener = listener;
    }

    /**
     * Both 401 and 403 count, so a forbidden response also sends the user to login.
     */
    private static boolean isAuthFailure(int status, Header[] headers) {
         return status == HttpStatus.SC_UNAUTHORIZED
                 || status == HttpStatus.SC_FORBIDDEN;
    }

    /**
     * Returns false, meaning stop, only for a 405 whose listener is a CallbackHandler with a
     * BaseActivity that has a non-null update manager. In that case the notice dialog is shown and
     * the listener hears nothing. Every other case returns true and the failure continues, so a
     * 405 with no activity still reaches onFailed.
     */
    @SuppressWarnings("all")
    private static boolean showUpdateNotice(HttpCallback listener, int status)
    {
        if (405 == status && listener instanceof CallbackHandler) {
            Activity activity = ((CallbackHandler) listener).Activity();
            if (activity != null && activity instanceof BaseActivity) {
                AppUpdater appUpdater = ((BaseActivity) activity).getUpdateManager();
                if(appUpdater != null) {
                    appUpdater.showNoticeDialog();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On 401 or 403, drops the stored token and opens LoginActivity with the extra "data" set to
     * 401, even for a 403. With an activity, it uses startActivityForResult with request code 401;
     * otherwise it starts login from the application. Both paths return true, and any other status
     * returns false.
     */
    @SuppressWarnings("all")
    private static boolean handleUnauthorized(HttpCallback listener, int status, Header[] headers) {
        boolean unauthorized = isAuthFailure(status, headers);
        if (unauthorized) {
            FenqiApi.getInstance().removeHeader("access-token");
            Intent intent = LoginActivity.getNewIntent();
            intent.putExtra("data", HttpStatus.SC_UNAUTHORIZED);

            if (listener instanceof CallbackHandler) {
                Activity activity = ((CallbackHandler) listener).Activity();
                if (activity != null) {
                    activity.startActivityForResult(intent, HttpStatus.SC_UNAUTHORIZED);
                    return true;
                }
            }

            // Starting an activity from the application context rather than an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        }
        return unauthorized;
    }

    @Override
    public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
        if (!showUpdateNotice(listener, status)) return;
        String message;
        // Compares exact classes, so a subclass of HttpResponseException or UnknownHostException
        // falls through to error_client.
        if (HttpResponseException.class == throwable.getClass())
            message = App.getInstance().getString(R.string.error_500);
        else {
            if (UnknownHostException.class == throwable.getClass())
                message = App.getInstance().getString(R.string.error_connection);
            else
                message = App.getInstance().getString(R.string.error_client);
        }

        LogUtils.error("RestResponseHandler", "onFailure status:" + status + " message:" + message);

        // On an auth failure the message becomes null, so the listener still gets onFailed but
        // with no text to show.
        if (handleUnauthorized(listener, status, headers))
            message = null;

        if (listener != null && listener.isNotCanceled())
            listener.onFailed(status, message);
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (!showUpdateNotice(listener, status)) return;
        // On an auth failure the listener gets a null message. The (String) cast is needed because
        // a bare null would match both the String and the JSONObject onFailed overloads.
        if (handleUnauthorized(listener, status, headers)) {
            if (listener != null && listener.isNotCanceled())
                listener.onFailed(status, (String) null);
            return;
        }

        if (null == errorResponse) {
            String message = App.getInstance().getString(R.string.error_unknown);

            if (listener != null && listener.isNotCanceled())
                listener.onFailed(status, message);

        } else if (listener != null && listener.isNotCanceled()) {
            // The JSONObject overload can throw JSONException while reading the body; that case is
            // reported as status -1 with json_error.
            try {
                listener.onFailed(status, errorResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.error("RestResponseHandler", e.toString());
                listener.onFailed(-1, App.getInstance().getString(R.string.json_error));
            }
        }
    }

    @Override
    public void onFinish() {
        if (listener != null && listener.isNotCanceled())
            listener.onFinish();
    }

    @Override
    public void onProgress(long totalCount, long currentCount) {
        // Counts above 2147483647, about 2 GB, wrap to wrong values in the int cast.
        if (listener != null && listener.isNotCanceled())
            listener.onProgress((int) totalCount, (int) currentCount);
    }

    @Override
    public void onSuccess(int status, Header[] headers, String responseString) {
        if (listener != null && listener.isNotCanceled())
            listener.onSuccess(responseString);
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONArray response) {
        try {
            // Wraps the array as {"data":[...]} and reuses the object path. For example, [1,2]
            // reaches the listener as {"items":[1,2]}, and [] becomes a plain onSuccess().
            JSONObject object = new JSONObject();
            object.put("data", response);
            onSuccess(status, headers, object);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error("RestResponseHandler", e.toString());
            if (listener != null && listener.isNotCanceled())
                listener.onFailed(-1, App.getInstance().getString(R.string.json_error));
        }
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        try {
            // A body without a "data" key is treated as the data itself. For example, {"id":"7"}
            // becomes {"data":{"id":"7"}} and reaches the listener as {"id":"7"}.
            if(!response.has("data")){
                JSONObject m = new JSONObject();
                m.put("data",response);
                response = m;
            }
            JSONObject data = response.optJSONObject("data");
            // When "data" is not a non-empty object: {"data":[]} and {"data":null} call
            // onSuccess() with no argument, while {"data":{}} and {"data":"text"} pass the whole
            // response rather than the data.
            if (null == data || data.length() == 0) {
                JSONArray items = response.optJSONArray("data");

                if (null == items || items.length() == 0) {
                    if (listener != null && listener.isNotCanceled()) {
                        if (!response.isNull("data")) {
                            if (null != items) {
                                listener.onSuccess();
                                return;
                            }

                            listener.onSuccess(response);
                        } else {
                            listener.onSuccess();
                        }
                    }

                    return;
                }

                // A non-empty array is wrapped as {"items":[...]}, so the listener always receives
                // an object.
                data = new JSONObject();
                data.put("items", items);
            }

            // The header name matches case-insensitively, and the token is written into the data
            // object the listener then receives.
            for (Header header : headers) {
                if (header.getName().equalsIgnoreCase("access-token"))
                    data.put("access-token", header.getValue());
            }

            if (listener != null && listener.isNotCanceled())
                listener.onSuccess(data);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error("RestResponseHandler", e.toString());
            if (listener != null && listener.isNotCanceled())
                listener.onFailed(-1, App.getInstance().getString(R.string.json_error));
        }
    }
}
