/*
 * Builds an https socket factory whose sockets come from its own TLS context rather than the
 * parent's, and that context holds one combined trust manager wrapping the system store and the
 * given store. Server chains are checked against the system store first, and against the given
 * store only if that fails. Both createSocket overrides go through this context, so the combined
 * check applies to plain and layered connections alike.
 */
package com.vellerel.landiclassplatform.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * AsyncHttpClient 使用的 https socket 工厂
 * <p>
 * A server certificate is accepted when either the system trust store or the given store (the
 * certificate bundled in assets, see HttpsVerifyUtil) trusts it. Host names are still checked by
 * the default verifier of SSLSocketFactory. Only the constructor and the two createSocket methods
 * that both the httpclient jar and Android's own copy have are used.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    /**
     * getInstance can throw NoSuchAlgorithmException, which is why the constructor declares it.
     */
    private final SSLContext mSslContext = SSLContext.getInstance("TLS");

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The parent still needs the store for its own setup, even though its sockets are replaced
        // below.
        super(truststore);
        final X509TrustManager systemTrustManager = findX509TrustManager(null);
        // Either manager can be null when its factory yields no X509 manager, and each check below
        // handles that case.
        final X509TrustManager bundledTrustManager = findX509TrustManager(truststore);
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Client checks use the system manager alone when it is present; a rejection there
                // is not retried with the bundled one.
                if (systemTrustManager != null) {
                    systemTrustManager.checkClientTrusted(chain, authType);
                } else if (bundledTrustManager != null) {
                    bundledTrustManager.checkClientTrusted(chain, authType);
                } else {
                    throw new CertificateException("no trust manager");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // For a chain signed only by the bundled certificate, the system check throws, the
                // failure is held, the bundled check passes and the method returns.
                CertificateException failure = null;
                if (systemTrustManager != null) {
                    try {
                        systemTrustManager.checkServerTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        failure = e;
                    }
                }
                if (bundledTrustManager != null) {
                    // Throws when the bundled certificate does not sign the chain either.
                    bundledTrustManager.checkServerTrusted(chain, authType);
                    return;
                }
                // Reached only without a bundled manager: the system rejection is rethrown, or a
                // new one is made if neither manager exists.
                throw failure != null ? failure : new CertificateException("no trust manager");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // The union of both issuer lists, with the system issuers first.
                List<X509Certificate> issuers = new ArrayList<>();
                if (systemTrustManager != null) {
                    for (X509Certificate certificate : systemTrustManager.getAcceptedIssuers()) {
                        issuers.add(certificate);
                    }
                }
                if (bundledTrustManager != null) {
                    for (X509Certificate certificate : bundledTrustManager.getAcceptedIssuers()) {
                        issuers.add(certificate);
                    }
                }
                return issuers.toArray(new X509Certificate[0]);
            }
        };
        // There are no key managers, so no client certificate is offered, and null picks the
        // default SecureRandom.
        mSslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    /**
     * @param keyStore 为 null 时取系统默认的信任证书
     */
    private static X509TrustManager findX509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The first X509TrustManager the factory offers is the one used.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket, such as one tunnelled through a proxy, in TLS for the
        // given host and port.
        return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which the caller connects later.
        return mSslContext.getSocketFactory().createSocket();
    }
}
