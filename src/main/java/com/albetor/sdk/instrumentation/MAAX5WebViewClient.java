/*
 * Applies the same certificate-based SSL decision as MAAWebViewClient to WebViews from the
 * imported smtt library. A certificate that CertificateChecker trusts lets the load proceed; any
 * other goes to maaOnReceivedSslError and from there to the library's base handling.
 */
package com.albetor.sdk.instrumentation;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.util.CertificateChecker;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MAAX5WebViewClient extends WebViewClient {
  private static final String logTag = Logger.tag("");

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    if (CertificateChecker.isTrusted(error.getCertificate())) {
      Logger.debug(logTag, "X5WebView onReceivedSslError: cert is ok");
      handler.proceed();
    } else {
      Logger.debug(logTag, "X5WebView onReceivedSslError: cert is ng");
      maaOnReceivedSslError(webView, handler, error);
    }
  }

  /**
   * Override point for the untrusted case; the trusted path never calls it.
   */
  public void maaOnReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    super.onReceivedSslError(webView, handler, error);
  }
}
