/*
 * Wraps the platform's default X509 trust manager for the chat server's TLS connection. The
 * constructor looks the manager up once, and each check is then passed straight to it, so
 * acceptance follows the device's trusted certificate authorities.
 */
package communication.chatEngine.trust;

import android.content.Context;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the chat server's TLS connection: the certificates the device trusts.
 */
public class MemorizingTrustManager implements X509TrustManager {
    private final X509TrustManager mDefaultTrustManager;

    public MemorizingTrustManager(Context context) {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                // The first X509 manager the factory returns is the one used.
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            // Lookup failures are rethrown unchecked, so construction fails instead of yielding a
            // partly built manager.
            throw new IllegalStateException(e);
        }
        mDefaultTrustManager = trustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the server chain does not lead to a trusted authority,
        // which aborts the handshake.
        mDefaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefaultTrustManager.getAcceptedIssuers();
    }
}
