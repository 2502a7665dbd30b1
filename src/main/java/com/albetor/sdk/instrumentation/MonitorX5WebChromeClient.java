/*
 * Mirrors MonitorWebChromeClient for WebViews from the imported smtt library. On each received
 * title, if WebMonitor exists and is enabled and the page is http or https, JavaScript is switched
 * on and the first-screen and performance scripts are injected; the title then goes to
 * onAppReceivedTitle. onJsPrompt decodes the scripts' tab-separated name and value prompts into
 * instance fields. On maa_result it reports a WebMonitorResult and resets them, and unrecognised
 * prompts go to onAppJsPrompt.
 */
package com.albetor.sdk.instrumentation;

import android.net.Uri;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.monitor.WebMonitor;
import com.albetor.sdk.monitor.WebMonitorResult;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MonitorX5WebChromeClient extends WebChromeClient {
  private static final String logTag = Logger.tag("");

  /**
   * Accumulates msg_JSerror values between reports.
   */
  private String jsError = "";
  private long firstScreenTime = 0, whiteScreenTime = 0;
  /**
   * Read from WebMonitor once per client instance.
   */
  private String initScript = WebMonitor.getFirstScreenScript();
  private String performanceScript = WebMonitor.getPerformanceScript();

  @Override
  public void onReceivedTitle(WebView webView, String title) {
    try {
      // A Throwable anywhere in injection, such as Uri.parse rejecting a null URL, is logged and
      // swallowed, so onAppReceivedTitle is still called.
      if (!(WebMonitor.getInstance() == null) ) {
        if (WebMonitor.isEnabled()) {
          String scheme = Uri.parse(webView.getUrl()).getScheme();
          // Other schemes, or none at all, skip injection entirely.
          if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (!webView.getSettings().getJavaScriptEnabled()) {
              webView.getSettings().setJavaScriptEnabled(true);
            }
            // Loads each script body, then calls first_screen() and getperformance() in turn.
            webView.loadUrl("javascript:" + initScript);
            webView.loadUrl("javascript:first_screen()");
            webView.loadUrl("javascript:" + performanceScript);
            webView.loadUrl("javascript:getperformance()");
          }
        }
      }
    } catch (Throwable tr) {
      Logger.error(logTag, tr);
    }
    onAppReceivedTitle(webView, title);
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    ///////////////////JavascriptInterface_START////////////////////
    String currentUrl = view.getUrl();

    // Only a message with exactly two tab-separated parts is considered. Example:
    // "whiteScreen\t300" sets whiteScreenTime to 300, while "whiteScreen\tabc" logs the parse
    // error, keeps the old time and is still confirmed.
    boolean isOk = false;
    if (message != null) {
      String[] dataList = message.split("\t");
      if (2 == dataList.length) {
        String paraName = dataList[0];
        String paraValue = dataList[1];

        if ("firstscreen".equals(paraName)) {
          // A non-numeric value is logged and ignored, keeping the previous time.
          try {
            firstScreenTime = Long.parseLong(paraValue);
          } catch (NumberFormatException e) {
            Logger.error(logTag, e);
          }
          isOk = true;
        } else if ("whiteScreen".equals(paraName)) {
          try {
            whiteScreenTime = Long.parseLong(paraValue);
          } catch (NumberFormatException e) {
            Logger.error(logTag, e);
          }
          isOk = true;
        } else if ("msg_JSerror".equals(paraName)) {
          // Each value is appended directly to the text collected so far.
          jsError = jsError + paraValue;
          isOk = true;
        } else if ("maa_result".equals(paraName)) {
          // The result combines the prompt value, the URL read on entry and the collected times
          // and errors. The fields are then zeroed so the next page starts clean.
          WebMonitorResult maaJavascriptExtension = new WebMonitorResult(paraValue, currentUrl, firstScreenTime, whiteScreenTime, jsError);
          WebMonitor.report(maaJavascriptExtension);
          jsError = "";
          firstScreenTime = 0;
          whiteScreenTime = 0;
          isOk = true;
        }
      }
    }
    if (isOk) {
      // Answering the prompt and returning true keeps the WebView from showing a prompt dialog.
      result.confirm(defaultValue);
      return true;
    }
    ///////////////////JavascriptInterface_END/////////////////////
    return onAppJsPrompt(view, url, message, defaultValue, result);

  }

  private void injectScriptsIfNeeded(WebView webView) {
    try {
      if (WebMonitor.getInstance() == null) {
        return;
      }
      if (WebMonitor.isEnabled()) {
        String scheme = Uri.parse(webView.getUrl()).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
          injectScripts(webView);
        }
      }
    } catch (Throwable ex) {
      Logger.error(logTag, ex);
    }
  }

  /**
   * Runs the base title handling after any injection.
   */
  public void onAppReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
  }

  /**
   * Default path for prompts this client does not recognise.
   */
  public boolean onAppJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }

  private boolean handlePromptMessage(String message, String currentUrl) {
    if (message == null) return false;

    String[] dataList = message.split("\t");
    if (2 != dataList.length) return false;

    String paraName = dataList[0];
    String paraValue = dataList[1];

    if ("firstscreen".equals(paraName)) {
      firstScreenTime = Long.parseLong(paraValue);
    } else if ("whiteScreen".equals(paraName)) {
      whiteScreenTime = Long.parseLong(paraValue);
    } else if ("msg_JSerror".equals(paraName)) {
      jsError = jsError + paraValue;
    } else if ("maa_result".equals(paraName)) {
      WebMonitorResult maaJavascriptExtension = new WebMonitorResult(paraValue, currentUrl, firstScreenTime, whiteScreenTime, jsError);
      WebMonitor.report(maaJavascriptExtension);
      jsError = "";
      firstScreenTime = 0;
      whiteScreenTime = 0;
    } else {
      return false;
    }
    return true;
  }

  private void injectScripts(WebView webView) {
    if (!webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    webView.loadUrl("javascript:" + initScript);
    webView.loadUrl("javascript:first_screen()");
    webView.loadUrl("javascript:" + performanceScript);
    webView.loadUrl("javascript:getperformance()");
  }
}
