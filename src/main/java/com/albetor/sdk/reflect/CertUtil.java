package com.albetor.sdk.reflect;

import android.content.Context;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Certificate handling for TLS through the local proxy. The proxy's CA certificate ships zipped in
 * the asset "wspx.png"; it is unpacked into the app's files, and an SSL socket factory that trusts
 * it is built for clients whose HTTPS traffic goes through the proxy.
 */
public final class CertUtil {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String CERT_ASSET = "wspx.png";
    private static final String CERT_DIR = "wspx";
    /** Marker the proxy uses to recognise requests that it terminates itself. */
    private static final String TLS_MARKER = "x-via-maa-tls";
    private static final String UA_FALLBACK = "Maa-Proxy";

    private static volatile SSLSocketFactory sslSocketFactory;
    private static volatile X509Certificate caCertificate;

    private CertUtil() {
    }

    /**
     * Unpacks the certificate archive once. True when a certificate is present afterwards.
     */
    public static boolean unzipCertificate(Context context) {
        File dir = new File(context.getFilesDir(), CERT_DIR);
        if (findCertificate(dir) != null) {
            return true;
        }
        InputStream asset;
        try {
            asset = context.getAssets().open(CERT_ASSET);
        } catch (Exception e) {
            DeviceInfo.errorSecure(TAG, "certificate archive " + CERT_ASSET + " not found");
            return false;
        }
        ZipInputStream zip = new ZipInputStream(asset);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File out = new File(dir, new File(entry.getName()).getName());
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        fos.write(buffer, 0, n);
                    }
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(TAG, "unzip certificate", e);
        } finally {
            try {
                zip.close();
            } catch (Exception ignored) {
            }
        }
        return findCertificate(dir) != null;
    }

    private static File findCertificate(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".crt") || name.endsWith(".pem") || name.endsWith(".cer")) {
                return f;
            }
        }
        return null;
    }

    /**
     * Builds the socket factory that trusts the unpacked CA. tls12 asks for TLSv1.2 explicitly.
     */
    public static boolean initSsl(Context context, boolean tls12) {
        File certFile = findCertificate(new File(context.getFilesDir(), CERT_DIR));
        if (certFile == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(certFile);
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("maa-ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance(tls12 ? "TLSv1.2" : "TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            caCertificate = (X509Certificate) ca;
            sslSocketFactory = sslContext.getSocketFactory();
            return true;
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(TAG, "initSsl", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Null until initSsl succeeded.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public static boolean hasSupportedCipher(String[] names) {
        SSLSocketFactory factory = sslSocketFactory;
        if (factory == null || names == null) {
            return false;
        }
        for (String supported : factory.getSupportedCipherSuites()) {
            for (String name : names) {
                if (supported.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the certificate a WebView rejected was issued by the proxy's CA.
     */
    public static boolean isCertTrusted(SslCertificate cert) {
        X509Certificate ca = caCertificate;
        if (cert == null || ca == null) {
            return false;
        }
        try {
            X509Certificate x509 = cert.getX509Certificate();
            if (x509 != null) {
                x509.verify(ca.getPublicKey());
                return true;
            }
            SslCertificate.DName issuer = cert.getIssuedBy();
            return issuer != null && ca.getSubjectX500Principal().getName().contains(issuer.getCName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends the marker to the WebView's user agent once.
     */
    public static void setupUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(UA_FALLBACK + TLS_MARKER);
        } else if (!userAgent.endsWith(TLS_MARKER)) {
            webView.getSettings().setUserAgentString(userAgent + TLS_MARKER);
        }
    }

    /**
     * Removes the marker again; a user agent that was only the fallback becomes empty.
     */
    public static void resetUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        if (userAgent != null && userAgent.contains(TLS_MARKER)) {
            userAgent = userAgent.replace(TLS_MARKER, "");
            if (userAgent.equalsIgnoreCase(UA_FALLBACK)) {
                userAgent = "";
            }
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Hosts of rebuilt URLs carry the marker in front of the real name; the wrapped verifier
     * checks the real name with the client's own verifier.
     */
    public static HostnameVerifier wrapHostnameVerifier(final HostnameVerifier verifier) {
        final HostnameVerifier delegate = verifier != null ? verifier : HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                String host = hostname;
                if (host != null && host.startsWith(TLS_MARKER)) {
                    host = host.substring(TLS_MARKER.length());
                }
                return delegate.verify(host, session);
            }
        };
    }
}
