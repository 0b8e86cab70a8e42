package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;

/**
 * Transport the API classes send through: it keeps headers for later requests, offers GET, POST
 * and PUT with form parameters or a string body, takes streams with their size passed separately,
 * and reports every result through HttpCallback.
 */
public interface HttpClient {
    void addHeader(String h, String v);
    void removeHeader(String h);
    void removeAllHeaders();
    void get(String url, RequestParams params, HttpCallback callback);
    void post(String url, String body, String contentType, HttpCallback callback);
    void post(String url, RequestParams params, HttpCallback callback);
    void put(String url, String body, String contentType, HttpCallback callback);
    void put(String url, RequestParams params, HttpCallback callback);
    void postStream(String url, InputStream body, long bodySz, String contentType, HttpCallback callback);
    void putStream(String url, InputStream body, long bodySz, String contentType, HttpCallback callback);
}
