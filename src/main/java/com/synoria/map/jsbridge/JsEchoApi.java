/*
 * Echoes its argument back to JavaScript through dsbridge, either as the return value of syn or
 * through handler.complete in asyn.
 */
package com.synoria.map.jsbridge;

import android.webkit.JavascriptInterface;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class JsEchoApi {
    @JavascriptInterface
    public Object syn(Object arg) throws JSONException {
        return arg;
    }

    @JavascriptInterface
    public void asyn(Object arg, CompletionHandler<Object> handler) {
        handler.complete(arg);
    }
}
