/*
 * Lets a WebView continue past an SSL error when CertificateChecker accepts the certificate
 * attached to the error. Otherwise the error goes to maaOnReceivedSslError, which by default runs
 * the stock WebViewClient handling.
 */
package com.albetor.sdk.instrumentation;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.util.CertificateChecker;

public class MAAWebViewClient extends WebViewClient {
  private static final String logTag = Logger.tag("");

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    if (CertificateChecker.isTrusted(error.getCertificate())) {
      Logger.debug(logTag, "onReceivedSslError: cert is ok");
      handler.proceed();
    } else {
      Logger.debug(logTag, "onReceivedSslError: cert is ng");
      maaOnReceivedSslError(webView, handler, error);
    }
  }

  /**
   * Overriding this changes only the untrusted-certificate path, because trusted certificates
   * proceed before it is reached.
   */
  public void maaOnReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    super.onReceivedSslError(webView, handler, error);
  }
}
