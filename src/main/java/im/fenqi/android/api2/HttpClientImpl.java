/*
 * Implements HttpClient on one loopj AsyncHttpClient shared by all instances, while each instance
 * keeps its own header map and Android Context. Every request copies the current headers into an
 * array, wraps the HttpCallback in a RestResponseHandler and is sent asynchronously; string bodies
 * are gzip-compressed in memory with GzipStringEntity, and stream bodies go through
 * JsonStreamerEntity. Errors raised while building a string body are reported straight to the
 * callback, since no request was sent.
 */
package im.fenqi.android.api2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import im.fenqi.android.api.RestResponseHandler;
import im.fenqi.android.http.HttpClientFactory;
import im.fenqi.android.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpClientImpl implements HttpClient {
    /**
     * Static and created by the first constructor call, so the timeout and cancel below apply to
     * requests from every instance.
     */
    private static AsyncHttpClient sharedClient;
    /**
     * Per-instance headers such as an access token; adding an existing key again replaces its
     * value.
     */
    private final Map<String, String> headers;
    private Context context;

    public HttpClientImpl(Context context) {
        this.context = context;
        if (sharedClient == null) {
            sharedClient = HttpClientFactory.getAsyncHttpClientEx();
            // Timeout in milliseconds: 90 * 1000 = 90,000 ms, i.e. 90 seconds.
            sharedClient.setTimeout(90 * 1000);
        }
        LogUtils.d("HttpClientImpl", "mClient "+sharedClient);
        headers = new HashMap<>();
    }

    /**
     * Delivers a local exception as onFailed with status 0 and the exception text, then onFinish,
     * skipping both when the callback is null or canceled; a null exception does nothing.
     */
    protected static void reportError(HttpCallback callback, Exception e) {
        if (e != null) {
            e.printStackTrace();
            LogUtils.e("HttpClientImpl", "onException " + e.toString());
            if (callback != null && callback.isNotCanceled()) {
                callback.onFailed(0, e.toString());
                callback.onFinish();
            }
        }
    }

    /**
     * Builds a fresh array from the map on each call, so a header change affects only requests
     * sent after it; header order follows the HashMap.
     */
    protected Header[] buildHeaders() {
        BasicHeader[] result = new BasicHeader[headers.size()];
        int i = 0;
        for(Map.Entry<String, String> header : headers.entrySet()) {
            result[i] = new BasicHeader(header.getKey(), header.getValue());
            ++i;
        }
        return result;
    }

    @Override
    public void addHeader(String h, String v) {
        headers.put(h,v);
    }

    /**
     * Cancels every pending request on the shared client, including those started by other
     * instances, and may interrupt ones already running.
     */
    public void cancel() {
        sharedClient.cancelAllRequests(true);
    }

    @Override
    public void get(String url, RequestParams params, HttpCallback callback) {
        RestResponseHandler handler = new RestResponseHandler(callback);
        sharedClient.get(context, getApiUrl(url), buildHeaders(), params, handler);
    }

    /**
     * Returns the path unchanged; every request method here routes its url through it before
     * sending.
     */
    public String getApiUrl(String url) {
        return url;
    }

    @Override
    public void post(String url, RequestParams params, HttpCallback callback) {
        RestResponseHandler handler = new RestResponseHandler(callback);
        sharedClient.post(context, getApiUrl(url), buildHeaders(), params, null, handler);
    }

    @Override
    public void post(String url, String body, String contentType, HttpCallback callback) {
        try {
            // The string is encoded as UTF-8 before compression.
            GzipStringEntity entity = new GzipStringEntity(body, "UTF-8", contentType);
            RestResponseHandler handler = new RestResponseHandler(callback);
            sharedClient.post(context, getApiUrl(url), buildHeaders(), entity, contentType, handler);
        } catch (UnsupportedEncodingException e) {
            reportError(callback, e);
        } catch (IOException e) {
            reportError(callback, e);
        } finally {
            reportError(callback, null);
        }
    }

    @Override
    public void postStream(String url, InputStream body, long bodySz, String contentType, HttpCallback callback) {
        // Always asks for gzip, so the declared size is the counted compressed size when body is a
        // FileInputStream and -1 otherwise; bodySz is then only logged.
        JsonStreamerEntity entity = new JsonStreamerEntity(body, bodySz, true);
        RestResponseHandler handler = new RestResponseHandler(callback);
        sharedClient.post(context, getApiUrl(url), buildHeaders(), entity, contentType, handler);
    }

    @Override
    public void put(String url, RequestParams params, HttpCallback callback) {
        RestResponseHandler handler = new RestResponseHandler(callback);
        HttpEntity entity = null;

        // A null params leaves entity null, so the PUT goes out with no body.
        if(params != null) {
            try {
                entity = params.getEntity(handler);
            } catch (IOException e) {
                // Entity-building failures go through the handler, so the callback hears of them
                // the same way as network errors; returning keeps the request from being sent.
                handler.sendFailureMessage(0, null, null, e);
                return;
            }
        }

        sharedClient.put(context, getApiUrl(url), buildHeaders(), entity, null, handler);
    }

    @Override
    public void put(String url, String body, String contentType, HttpCallback callback) {
        try {
            GzipStringEntity entity = new GzipStringEntity(body, "UTF-8", contentType);
            RestResponseHandler handler = new RestResponseHandler(callback);
            sharedClient.put(context, getApiUrl(url), buildHeaders(), entity, contentType, handler);
        } catch (UnsupportedEncodingException e) {
            reportError(callback, e);
        } catch (IOException e) {
            reportError(callback, e);
        } finally {
            reportError(callback, null);
        }
    }

    @Override
    public void putStream(String url, InputStream body, long bodySz, String contentType, HttpCallback callback) {
        // Same as postStream, sent as a PUT.
        JsonStreamerEntity entity = new JsonStreamerEntity(body, bodySz, true);
        RestResponseHandler handler = new RestResponseHandler(callback);
        sharedClient.put(context, getApiUrl(url), buildHeaders(), entity, contentType, handler);
    }

    @Override
    public void removeAllHeaders() {
        headers.clear();
    }

    @Override
    public void removeHeader(String h) {
        headers.remove(h);
    }
}
