/*
 * Builds a TLS SSLContext whose only trust manager is a PinnedTrustManager wrapping the default
 * trust managers for the given key store, and creates sockets from that context. Both setHost and
 * the layered createSocket record the target host on the trust manager, so the check during the
 * handshake knows which host is being contacted.
 */
package im.fenqi.android.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketFactoryWrapper {
    /**
     * The field initializer runs before the constructor body, so the context already exists when
     * the constructor calls init on it.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private PinnedTrustManager trustManager;

    public SslSocketFactoryWrapper(KeyStore truststore) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(truststore);

        trustManager = new PinnedTrustManager(tmf.getTrustManagers());
        sslContext.init(null, new TrustManager[] {
                trustManager
        }, null);
    }

    /**
     * Returns an unconnected socket; the host must be supplied separately through setHost.
     */
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        trustManager.setHost(host);
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public void setHost(String host) {
        trustManager.setHost(host);
    }

}
