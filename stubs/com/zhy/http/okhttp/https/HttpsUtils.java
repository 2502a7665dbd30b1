// Stands in for okhttputils 2.6's com.zhy.http.okhttp.https.HttpsUtils (not served): builds the SSL socket factory and trust
// manager for OkHttp from trusted certificates (else the platform's trust store) and an optional client key store.
package com.zhy.http.okhttp.https;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates X.509 certificates to trust; null or empty trusts what the platform trusts
     * @param bksFile      a BKS key store holding the client key, or null
     * @param password     the key store's password
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = null;
            if (certificates != null && certificates.length > 0) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null);
                int index = 0;
                for (InputStream in : certificates) {
                    Certificate certificate = factory.generateCertificate(in);
                    trustStore.setCertificateEntry(Integer.toString(index++), certificate);
                    in.close();
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers(bksFile, password), new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = context.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("cannot set up TLS", e);
        }
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) {
        if (bksFile == null) {
            return null;
        }
        try {
            char[] pass = password == null ? new char[0] : password.toCharArray();
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(clientKeyStore, pass);
            return kmf.getKeyManagers();
        } catch (Exception e) {
            // not a readable BKS key store: no client certificate is offered
            Log.w("HttpsUtils", "client key store not loaded: " + e);
            return null;
        }
    }
}
