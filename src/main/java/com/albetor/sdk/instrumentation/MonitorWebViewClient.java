/*
 * Extends MAAWebViewClient to feed page-load events to WebMonitor: the URL of each started page,
 * errors on that URL, and every HTTP error response. Each callback also forwards to a public maa*
 * method that runs the base behaviour.
 */
package com.albetor.sdk.instrumentation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.monitor.WebMonitor;

public class MonitorWebViewClient extends MAAWebViewClient {
  private static final String logTag = Logger.tag("MonitorWebViewClient");
  /**
   * Last URL passed to onPageStarted, used to tell main-page errors from errors on other requests.
   */
  private String currentUrl;

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    currentUrl = url;

    WebMonitor.onPageStarted(currentUrl);
    maaOnPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    maaOnReceivedError(view, request, error);
    // Only an exact string match with the started URL is reported, so a failing image or script
    // request on the page is not.
    if (request.getUrl().toString().equals(currentUrl)) {
      WebMonitor.onReceivedError(error.getDescription().toString(), error.getErrorCode());
    }
  }

  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    // HTTP errors are reported for every request, with no URL filter.
    WebMonitor.onReceivedHttpError(errorResponse.getStatusCode());
    maaOnReceivedHttpError(view, request, errorResponse);
  }

  public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }

  public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
  }

  public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    super.onReceivedHttpError(view, request, errorResponse);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Goes to MAAWebViewClient's certificate check.
    super.onReceivedSslError(view, handler, error);
  }
}
