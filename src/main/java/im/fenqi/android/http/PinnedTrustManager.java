/*
 * Decides whether a server certificate chain is trusted. On creation it reads up to two
 * certificates from the app assets. For hosts that DataManager.isAcceptHost reports as configured,
 * the chain must contain one of them byte for byte and be correctly signed up to it. Any other
 * host, or the case where no asset loaded, is checked by the first X509 trust manager passed in.
 */
package im.fenqi.android.http;

import android.content.res.AssetManager;

import im.fenqi.android.App;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PinnedTrustManager implements X509TrustManager {

    /**
     * Holds zero, one or two certificates: an asset that cannot be opened is logged and skipped,
     * but a parse failure propagates out of the constructor as CertificateException.
     */
    private ArrayList<X509Certificate> pinnedCertificates;

    private TrustManager[] trustManagers;

    // Per thread, since each connection connects and handshakes on its own request thread.
    private final ThreadLocal<String> host = new ThreadLocal<String>();

    public PinnedTrustManager(TrustManager[] tms) throws CertificateException {
        trustManagers = tms;
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        AssetManager assetManager = App.getInstance().getResources().getAssets();
        pinnedCertificates = new ArrayList<X509Certificate>();

        try {
            InputStream in = assetManager.open("certificate");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(in);
            in.close();
            if (cert != null) {
                pinnedCertificates.add(cert);
            }
        } catch (IOException e) {
            LogUtils.e("TrustManagerEx", e.toString());
        }

        // 第二个证书
        try {
            InputStream in = assetManager.open("certificate1");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(in);
            in.close();
            if (cert != null) {
                pinnedCertificates.add(cert);
            }
        } catch (IOException e) {
            LogUtils.e("TrustManagerEx", e.toString());
        }

    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        if (pinnedCertificates.size() > 0 && DataManager.getInstance().isAcceptHost(host.get())) {
            int matches = 0;
            // The outer loop stops at the first chain index that matches a pinned certificate, so
            // at most one match is counted and verified.
            for (int i = 0; i < chain.length && matches == 0; i++) {
                for (X509Certificate pinnedCert : pinnedCertificates) {
                    if (Arrays.equals(pinnedCert.getEncoded(), chain[i].getEncoded())) {
                        matches += 1;
                        // Throws if the links from the leaf to the matched certificate are not
                        // validly signed.
                        verifyChain(chain, i);
                        break;
                    }
                }
            }

            if (matches == 0) {
                throw new CertificateException();
            }
        } else {
            // Only the first X509TrustManager in the array is consulted; its exception propagates
            // and rejects the chain.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                    break;
                }
            }
        }

    }

    /**
     * Checks that each certificate from index 0 to end-1 is signed by the key of the next one. For
     * example, end = 2 verifies chain[0] with chain[1]'s key and chain[1] with chain[2]'s key,
     * while end = 0 checks nothing because the leaf itself is pinned.
     */
    private static void verifyChain(X509Certificate[] chain, int end) throws CertificateException {
        try {
            for (int i = 0; i < end; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    public void setHost(String host) {
        this.host.set(host);
    }

}
