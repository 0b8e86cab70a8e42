/*
 * Sends behaviour-tracking payloads over HTTP. The constructor adds fixed headers and creates its
 * own AsyncHttpClient. ubt lazily creates one UbtApi and passes it this client, the data and the
 * callback. post gzips the string body, resolves the path against the host_ubt build value under
 * /rest/, and sends it asynchronously with a RestResponseHandler that wraps the callback.
 */
package im.fenqi.android.ubt;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import im.fenqi.android.api.RestResponseHandler;
import im.fenqi.android.api2.GzipStringEntity;
import im.fenqi.android.api2.HttpCallback;
import im.fenqi.android.api2.HttpClientImpl;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.api2.UbtApi;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.PhoneUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UbtClient extends HttpClientImpl {
    private AsyncHttpClient httpClient;
    private Context context;
    private UbtApi sender;

    public UbtClient(Context context) {
        super(context);
        addHeader("app-version", "2.6.0");
        addHeader("User-Agent", PhoneUtils.getUserAgent());
        addHeader("X-Client-Version", "1.0.0");
        this.context = context;
        httpClient = new AsyncHttpClient();
    }

    @Override
    public String getApiUrl(String uri) {
        // The base is read again on every call, so a changed host_ubt value applies to the next
        // request; for example, uri event becomes base + /rest/event.
        String baseUrl = DataManager.getInstance().getBuildConfigValue("host_ubt");
        return baseUrl + "/rest/" + uri;
    }

    @Override
    public void post(String url, String data, String contentType, HttpCallback callback) {
        try {
            GzipStringEntity entity = new GzipStringEntity(data, "UTF-8", contentType);

            // The call returns once the request is queued, and the response reaches callback
            // through RestResponseHandler.
            httpClient.post(context, getApiUrl(url), buildHeaders(), entity, contentType, new RestResponseHandler(callback));
        } catch (UnsupportedEncodingException e) {
            reportError(callback, e);
            return;
        } catch (IOException e) {
            reportError(callback, e);
            return;
        } catch (Throwable e) {
            // Any other throwable is reported with a null error and then rethrown to the caller.
            reportError(callback, null);
            throw e;
        }
        // This is also reached after a successful hand-off, so reportError is called with null
        // once the request is queued.
        reportError(callback, null);
    }

    public void ubt(String data, ResponseCallback<String> callback) {
        // Created on first use and reused by every later call on this client.
        if (sender == null) {
            sender = new UbtApi();
        }
        sender.post(this, data, callback);
    }
}
