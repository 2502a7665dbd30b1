package com.albetor.sdk.instrumentation;

import com.albetor.sdk.reflect.DeviceInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class OkHttp350Instrumentation {
    private static final String logTag = DeviceInfo.resolveLogTag("");

    /**
     * WebSocket connections never get our proxy. A null target clears our proxy and leaves any
     * other proxy alone, so proxied is always false here and the interceptor records these as not
     * proxied.
     */
    public static WebSocket newWebSocket(OkHttpClient client, Request request, WebSocketListener webSocketListener) {
        DeviceInfo.infoSecure(logTag, "newWebSocket invoke");
        if (client != null) {
            DeviceInfo.infoSecure(logTag, "WebSocket request bypass");
            OkHttp3Instrumentation.ProxySetupResult proxySetupResult = OkHttp3Instrumentation.applyProxy(client, null);
            proxySetupResult.builder.addInterceptor(new OkHttp3Instrumentation.MaaOkHttp3Interceptor(proxySetupResult.proxied));
            return proxySetupResult.builder.build().newWebSocket(request, webSocketListener);
        } else {
            return client.newWebSocket(request, webSocketListener);
        }
    }

}
