/*
 * Keeps every navigated link inside the same WebView and notifies the Diagnoser's handler once
 * each page finishes loading.
 */
package com.albetor.sdk.diagnose;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DiagnoserWebViewClient
  extends WebViewClient
{
  private Diagnoser diagnoser;
  
  DiagnoserWebViewClient(Diagnoser diagnoser)
  {
    this.diagnoser = diagnoser;
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning true after loading the URL here keeps navigation in this view instead of handing
    // it to another app.
    view.loadUrl(url);
    return true;
  }
  
  public final void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    // The page-finished message is posted only after the page has finished loading.
    this.diagnoser.handler.obtainMessage(Diagnoser.MSG_PAGE_FINISHED).sendToTarget();
  }
}
