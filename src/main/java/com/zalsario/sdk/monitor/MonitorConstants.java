/*
 * Collects the monitor's fixed values as private static fields: HTTP 200, the codes 901 to 906,
 * retry limits, a timeout, the http and https schemes, timing field names, prompt message keys,
 * WebView network error strings and mobile network labels. The fields are not final, so they keep
 * their initial values only as long as nothing in this class assigns them.
 */
package com.zalsario.sdk.monitor;

import java.net.HttpURLConnection;

public final class MonitorConstants {
    private static int statusOk = HttpURLConnection.HTTP_OK;
    private static int errorCode901 = 901;
    private static int errorCode902 = 902;
    private static int errorCode903 = 903;
    private static int errorCode904 = 904;
    private static int errorCode905 = 905;
    private static int errorCode906 = 906;

    private static int maxRetryCount = 20;

    private static int retryCount = 3;

    /**
     * 1000 * 60 * 3 gives 180,000 ms.
     */
    private static int timeoutMillis = 1000 * 60 * 3; //3mins

    private static String schemeHttp = "http";
    private static String schemeHttps = "https";

    /**
     * Apart from pageStart and pageFinish, these are attribute names from the W3C Navigation
     * Timing interface.
     */
    private static String navPageStart = "pageStart";
    private static String navDomainLookupStart = "domainLookupStart";
    private static String navDomainLookupEnd = "domainLookupEnd";
    private static String navConnectStart = "connectStart";
    private static String navConnectEnd = "connectEnd";
    private static String navSecureConnectionStart = "secureConnectionStart";
    private static String navRequestStart = "requestStart";
    private static String navResponseStart = "responseStart";
    private static String navResponseEnd = "responseEnd";
    private static String navDomInteractive = "domInteractive";
    private static String navDomContentLoadedEventEnd = "domContentLoadedEventEnd";
    private static String navPageFinish = "pageFinish";

    /**
     * These are the same keys that the chrome clients compare against the first tab-separated part
     * of a prompt message.
     */
    private static String jsFirstScreen = "firstscreen";
    private static String jsWhiteScreen = "whiteScreen";
    private static String jsErrorMsg = "msg_JSerror";
    private static String jsMaaResult = "maa_result";

    /**
     * Equals the two tab-separated parts, key then value, that the chrome clients require in a
     * prompt message.
     */
    private static int fieldCount = 2;

    private static String errInternetDisconnected = "net::ERR_INTERNET_DISCONNECTED";
    private static String errNameNotResolved = "net::ERR_NAME_NOT_RESOLVED";
    private static String errConnectionTimedOut = "net::ERR_CONNECTION_TIMED_OUT";
    private static String errConnectionReset = "net::ERR_CONNECTION_RESET";
    private static String errBlockedByClient = "net::ERR_BLOCKED_BY_CLIENT";
    private static String errUnknownUrlScheme = "net::ERR_UNKNOWN_URL_SCHEME";

    private static String networkTdScdma = "TD-SCDMA";
    private static String networkWcdma = "WCDMA";
    private static String networkCdma2000 = "CDMA2000";
}
