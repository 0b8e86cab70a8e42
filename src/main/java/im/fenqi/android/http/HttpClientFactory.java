/*
 * Builds an AsyncHttpClient that uses plain sockets for http on port 80 and PinnedSslSocketFactory
 * for https on port 443, and falls back to a default client if that setup fails.
 */
package im.fenqi.android.http;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;

import im.fenqi.android.utils.LogUtils;

import java.security.KeyStore;

public class HttpClientFactory {

    public static AsyncHttpClient getAsyncHttpClientEx() {
        AsyncHttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password leaves an empty key store, and that store is
            // what the pinned factory and its trust managers are built from.
            trustStore.load(null, null);

            PinnedSslSocketFactory sf = new PinnedSslSocketFactory(trustStore);
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            client = new AsyncHttpClient(schemeRegistry);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("AsyncHttpClientEx", e.toString());
            client = new AsyncHttpClient();
        }
        return client;
    }
}
