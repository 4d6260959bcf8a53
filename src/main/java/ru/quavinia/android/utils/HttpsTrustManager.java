/*
 * Provides a TLS socket factory whose only trust manager is an instance of this class, which hands
 * client and server chain checks to the platform's default X509 trust manager. The factory and the
 * trust manager array are built lazily in static fields and reused. installDefaultTrust sets the
 * factory as HttpsURLConnection's default. installTrust sets it, with the default hostname
 * verifier, on an OkHttp builder. Setup exceptions are printed and the target is left without the
 * factory.
 */
package ru.quavinia.android.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsTrustManager implements X509TrustManager {

    /**
     * Holds one HttpsTrustManager; installTrust also passes it to OkHttp as the X509TrustManager
     * matching the socket factory.
     */
    private static TrustManager[] trustManagers;
    private static SSLSocketFactory socketFactory;
    private static X509TrustManager platformTrustManager;
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    public static void installDefaultTrust() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public static void installTrust(OkHttpClient.Builder builder) {
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        try {
            // Java evaluates arguments left to right, so createSocketFactory() fills trustManagers
            // before trustManagers[0] is read.
            builder.sslSocketFactory(createSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private static SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Built once; later calls return the cached factory.
        if (socketFactory == null) {
            if (trustManagers == null) {
                trustManagers = new TrustManager[] { new HttpsTrustManager() };
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered.
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        }
        return socketFactory;
    }

    // Certificate chains are checked against the platform's default trust store.
    private static synchronized X509TrustManager getPlatformTrustManager() throws CertificateException {
        // Looked up once and cached; the method is synchronized so concurrent checks share one
        // lookup.
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                // The first X509TrustManager the factory returns is used.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Wrapped so callers see the CertificateException that the check methods declare.
                throw new CertificateException(e);
            }
            if (platformTrustManager == null) {
                throw new CertificateException("No default X509TrustManager");
            }
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        getPlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        getPlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a shared empty array, not the platform manager's issuer list.
        return _AcceptedIssuers;
    }

}
