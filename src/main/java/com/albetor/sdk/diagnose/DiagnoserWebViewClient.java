package com.albetor.sdk.diagnose;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DiagnoserWebViewClient
  extends WebViewClient
{
  private Diagnoser diagnoser;
  
  DiagnoserWebViewClient(Diagnoser paramDiagnoser)
  {
    this.diagnoser = paramDiagnoser;
  }
  
  /**
   * Every navigation, including redirects, is loaded into this same WebView; returning true stops
   * the default handling.
   */
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    paramWebView.loadUrl(paramString);
    return true;
  }
  
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    super.onPageFinished(paramWebView, paramString);
    // The page-finished message is posted only after the page has finished loading.
    this.diagnoser.handler.obtainMessage(Diagnoser.MSG_PAGE_FINISHED).sendToTarget();
  }
}
