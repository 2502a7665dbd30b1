/*
 * Mirrors MonitorWebChromeClient for the X5 WebView classes. On each title of an http or https
 * page, while SceMonitor exists and is enabled, it loads the screen and performance scripts and
 * calls their entry functions. The page answers through prompt() messages made of a key, a tab and
 * a value. First-screen time, white-screen time and JS error text build up in per-instance fields
 * until maa_result sends a RawTimingRecord to SceMonitor.onRecord. Other prompts and every title
 * reach onAppJsPrompt and onAppReceivedTitle, which run the X5 defaults.
 */
package com.zalsario.sdk.monitor;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MonitorX5WebChromeClient extends WebChromeClient {
    private static final String logTag = com.albetor.sdk.reflect.Logger.getTag("");

    private String jsErrors = "";
    private long firstScreenTime = 0;
    private long whiteScreenTime = 0;

    private String initScript = SceMonitor.getScreenScript();
    private String performanceScript = SceMonitor.getPerformanceScript();

    private void injectScriptsIfHttp(WebView view) {
        try {
            if (null == SceMonitor.getInstance()) return;
            if (!SceMonitor.isEnabled()) return;

            // Any failure here, such as a null page URL, is caught and logged, so the title still
            // reaches onAppReceivedTitle.
            String scheme = Uri.parse(view.getUrl()).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                injectScripts(view);
        } catch (Throwable e) {
            com.albetor.sdk.reflect.Logger.error(logTag, e);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        injectScriptsIfHttp(view);

        onAppReceivedTitle(view, title);
    }

    public void onAppReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        String pageUrl = view.getUrl();
        boolean handled = handleJsMessage(message, pageUrl);
        if (handled) {
            // confirm(defaultValue) gives the page's prompt() its default answer, and returning
            // true stops the default dialog from appearing.
            result.confirm(defaultValue);
            return true;
        }
        return onAppJsPrompt(view, url, message, defaultValue, result);
    }

    public boolean onAppJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private boolean handleJsMessage(String message, String pageUrl) {
        if (null == message) return false;
        // Exactly two parts are required. A message with a second tab, or with nothing after its
        // only tab (split drops trailing empty parts), is passed on unhandled.
        String[] temp = message.split("\t");
        if (2 != temp.length) return false;

        String key = temp[0];
        String value = temp[1];

        if ("firstscreen".equals(key)) { //get firstScreenTime
            // A non-numeric value is logged and ignored, keeping the previous time.
            try {
                firstScreenTime = Long.parseLong(value);
            } catch (NumberFormatException e) {
                com.albetor.sdk.reflect.Logger.error(logTag, e);
            }
        } else if ("whiteScreen".equals(key)) { //get whiteScreenTime
            try {
                whiteScreenTime = Long.parseLong(value);
            } catch (NumberFormatException e) {
                com.albetor.sdk.reflect.Logger.error(logTag, e);
            }
        } else if ("msg_JSerror".equals(key)) { //get jsErrors
            // Error texts are joined with no separator until the next maa_result clears them.
            jsErrors += value;
        } else if ("maa_result".equals(key)) {
            SceMonitor.onRecord(new RawTimingRecord(value, pageUrl, firstScreenTime, whiteScreenTime, jsErrors));
            jsErrors = "";
        } else {
            return false;
        }
        return true;
    }

    private void injectScripts(WebView view) {
        // javascript: URLs have no effect while JavaScript is off, so it is switched on before
        // anything is loaded.
        if (!view.getSettings().getJavaScriptEnabled()) {
            view.getSettings().setJavaScriptEnabled(true);
        }
        view.loadUrl("javascript:" + initScript);
        view.loadUrl("javascript:first_screen()");
        view.loadUrl("javascript:" + performanceScript);
        view.loadUrl("javascript:getperformance()");
    }
}
