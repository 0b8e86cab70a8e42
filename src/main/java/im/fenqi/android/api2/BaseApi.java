/*
 * Thin helpers that pass one request each to the given HttpClient. GET, POST and PUT can carry
 * form parameters, and POST and PUT can instead carry a JSON string body. Subclasses build the
 * relative path and supply the callback.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

public class BaseApi {

    protected void get2(final HttpClient client, final String url, final RequestParams params, final HttpCallback callback) {
        client.get(url, params, callback);
    }

    /**
     * JSON bodies are sent with the UTF-8 JSON content type, and putJson uses the same one.
     */
    protected void postJson(HttpClient client, String url, String json, final HttpCallback callback) {
        client.post(url, json, "application/json; charset=utf-8", callback);
    }

    protected void post2(HttpClient client, String url, RequestParams params, final HttpCallback callback) {
        client.post(url, params, callback);
    }


    protected void putJson(HttpClient client, String url, String json, final HttpCallback callback) {
        client.put(url, json, "application/json; charset=utf-8", callback);
    }

    protected void put(HttpClient client, String url, RequestParams params, final HttpCallback callback) {
        client.put(url, params, callback);
    }

}
