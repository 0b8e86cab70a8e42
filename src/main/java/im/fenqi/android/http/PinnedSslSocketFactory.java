/*
 * Connects the pinned trust checks to the HTTP client's https scheme. Socket creation goes to an
 * SslSocketFactoryWrapper whose SSLContext uses PinnedTrustManager. The target host name is handed
 * to the wrapper before each connect, so the trust manager can decide whether pinning applies.
 * Host names are checked by a custom verifier that maps subdomains of one domain onto that domain.
 */
package im.fenqi.android.http;

import android.text.TextUtils;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.HttpParams;

import im.fenqi.android.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

public class PinnedSslSocketFactory extends SSLSocketFactory {

    final SslSocketFactoryWrapper wrapper;

    public PinnedSslSocketFactory(KeyStore truststore) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, java.security.UnrecoverableKeyException {
        super(truststore);

        wrapper = new SslSocketFactoryWrapper(truststore);
        setHostnameVerifier(new AbstractVerifier() {

            @Override
            public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                LogUtils.d("HostnameVerifier", "host:" + host);
                // A host ending in the domain suffix is checked as the bare domain, so a
                // certificate naming only the bare domain is accepted for each of its subdomains;
                // other hosts, and null or empty ones, are checked unchanged.
                String matchHost = host;
                if (!TextUtils.isEmpty(matchHost) && matchHost.endsWith(".lender.example")) {
                    matchHost = "lender.example";
                }
                // The false flag selects AbstractVerifier's non-strict subdomain rule.
                verify(matchHost, cns, subjectAlts, false);
            }
        });

    }

    @Override
    public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpParams params) throws IOException {
        // Must come before super.connectSocket, so the trust manager already holds this host when
        // the handshake runs on this thread.
        wrapper.setHost(remoteAddress.getHostName());
        return super.connectSocket(sock, remoteAddress, localAddress, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return wrapper.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return wrapper.createSocket(socket, host, port, autoClose);
    }
}
