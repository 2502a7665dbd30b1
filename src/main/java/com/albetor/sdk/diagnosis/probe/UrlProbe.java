/*
 * Runs one HTTP GET probe through a local proxy and fills a ProbeDetail from the access log line
 * the proxy reports for it. execute registers a ProbeCallback with the DiagnosisThread, then
 * download opens each connection through the ProxyService proxy, follows 3xx responses by hand and
 * records every attempted URL in the callback. Incoming log lines are filtered by URL, time, proxy
 * marker and redirect status; the matching line is parsed into an AccessLogEntry and ResultMapper
 * copies its fields by status. execute waits on a one-count latch for up to 15 seconds and always
 * unregisters the callback.
 */
package com.albetor.sdk.diagnosis.probe;

import android.os.Build;
import android.text.TextUtils;

import com.albetor.sdk.diagnose.DiagnosisManager;
import com.albetor.sdk.diagnose.DiagnosisThread;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.instrumentation.InstrumentationUtils;
import com.albetor.sdk.service.ProxyService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class UrlProbe {
	private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * Counting the first request, this allows at most four requests per probe.
     */
    private static final int MAX_REDIRECTS = 3;
	/**
	 * Passed to ProbeCallback as the expected proxy marker; when false, download adds the
	 * x-maa-force-bypass header.
	 */
	private final boolean forceBypass;
    private final String url;
    private final DiagnosisThread dispatcher;
    private final String netDiagnosis;
    private final ProxyService service;
    private ProbeCallback callback;
    public UrlProbe(DiagnosisThread thread, String targetUrl, boolean withoutProxy, ProxyService svc) {
        service = svc;
        netDiagnosis = thread.getParams().netDiagnosis;
        dispatcher = thread;
        url = targetUrl;
        forceBypass = withoutProxy;
    }
    /**
     * The returned detail always carries the URL and start time; the other fields are filled only
     * if a matching log line arrives while the callback is registered.
     */
    public final ProbeDetail execute() {
        final ProbeDetail proceRet = new ProbeDetail(url);
        proceRet.startTime = System.currentTimeMillis();
        int code = 0;
        try {
            CountDownLatch ldch = new CountDownLatch(1);
            // The callback must exist before download runs, because download records each attempt
            // in it, and registering first means a line logged mid-request is not missed.
            callback = new ProbeCallback(ldch, proceRet, forceBypass);
            dispatcher.addLogListener(callback);

            // download returns -1 when cancelled, -2 when no connection could be opened, -10 on an
            // exception and 0 otherwise.
            code = download();

            final boolean awaitTimeout;
            // wait for the matching access log line unless it already arrived
            if((code == 0 || code == -10)&&
                    !callback.isDone() && !dispatcher.isCancelled()){
                // Only codes 0 and -10 wait. The wait ends early once a matching line counts the
                // latch down, or after 15 seconds with the detail left as it is.
                awaitTimeout = ldch.await(15, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(TAG, "Unknown error", e);
        } finally {
            // Runs even after an interruption or timeout, so a late log line no longer reaches
            // this detail.
            dispatcher.removeLogListener(callback);
        }
        return proceRet;
    }
    static final class ResultMapper {
        private final ProbeDetail result;
        private final AccessLogEntry entry;
        /**
         * Always returns true, so matchLine reports a match and ends the wait whenever it reaches
         * this call.
         */
        public static boolean mapResult(ProbeDetail proceRet, AccessLogEntry entry) {
            final ResultMapper ins = new ResultMapper(proceRet, entry);
            ins.dispatch();
            return true;
        }

        private ResultMapper(ProbeDetail probeDetail, AccessLogEntry accessLogEntry) {
            result = probeDetail;
            entry = accessLogEntry;
        }

        private void dispatch() {
            result.userAgent = entry.userAgent;
            result.via = entry.via;
            // Every status below 600 except -1 is handled as a response here, including 3xx, 4xx
            // and other negative values.
            if (entry.status < 600 && entry.status != -1) {
                // #debug info
                DeviceInfo.info(TAG, "Ok");
                fillOk();
                return;
            }
            // Example: 697 keeps no cost, 601 keeps the DNS cost, 621 keeps costs up to sending,
            // and 610 keeps DNS and connect costs plus the error text. Any other status of 600 or
            // above gets only the user agent and via copied above.
            switch (entry.status) {
                case -1:
                    // #debug info
                    DeviceInfo.info(TAG, "no response error");
                    fillNoResponse();
                    break;
                case 697:
                    // #debug info
                    DeviceInfo.info(TAG, "Dns parse error");
                    fillDnsError();
                    break;
                case 600:
                case 601:
                case 602:
                    // #debug info
                    DeviceInfo.info(TAG, "Connect error");
                    fillConnectError();
                    break;
                case 620:
                case 621:
                case 622:
                case 623:
                    // #debug info
                    DeviceInfo.info(TAG, "Response error");
                    fillResponseError();
                    break;
                case 610:
                case 611:
                    fillTlsError();
                    break;
                default:
                    break;
            }
        }

        /**
         * Like the other error paths it sets statusCode to -1, but it also keeps the URL and the
         * error text.
         */
        private void fillTlsError() {
            result.statusCode = -1;
            result.accessUrl = entry.url;
            result.dnsCost = entry.dnsCost;
            result.connectCost = entry.connectCost;

            result.retries = -1;
            result.sendCost = -1;
            result.waitCost = -1;
            result.readCost = -1;
            result.errorText = entry.errorText;
        }

        /**
         * Copies the status (-1 here), proxy info, URL, server, via and every timing value, but
         * not the port, and does not call complete.
         */
        private void fillNoResponse() {
            result.statusCode = entry.status;
            result.proxyInfo = entry.proxyInfo;
            result.statusCode = entry.status;
            result.accessUrl = entry.url;
            result.server = entry.server;
            result.dnsCost = entry.dnsCost;
            result.via = entry.via;

            result.connectCost = entry.connectCost;
            result.retries = entry.retries;
            result.sendCost = entry.sendCost;
            result.waitCost = entry.waitCost;
            result.readCost = entry.readCost;
        }

        private void fillDnsError() {
            result.statusCode = -1;
            result.dnsCost = -1;

            result.connectCost = -1;
            result.retries = -1;
            result.sendCost = -1;
            result.waitCost = -1;
            result.readCost = -1;
        }

        private void fillConnectError() {
            result.statusCode = -1;
            result.dnsCost = entry.dnsCost;

            result.connectCost = -1;
            result.retries = -1;
            result.sendCost = -1;
            result.waitCost = -1;
            result.readCost = -1;
            result.accessUrl = entry.url;
        }

        private void fillResponseError() {
            result.statusCode = -1;
            result.dnsCost = entry.dnsCost;

            result.connectCost = entry.connectCost;
            result.retries = entry.retries;
            result.sendCost = entry.sendCost;

            result.waitCost = -1;
            result.readCost = -1;
            result.accessUrl = entry.url;
        }

        /**
         * The only path that calls complete on the detail and the only one copying the port.
         */
        private void fillOk() {
            result.statusCode = entry.status;
            result.accessUrl = entry.url;
            result.server = entry.server;
            result.dnsCost = entry.dnsCost;
            result.via = entry.via;
            result.connectCost = entry.connectCost;
            result.retries = entry.retries;
            result.sendCost = entry.sendCost;
            result.waitCost = entry.waitCost;
            // When the proxy port and the chosen origin port differ, read time is reported as -1
            // instead of the logged value.
            if (entry.hasPortChange()) {
                result.readCost = -1;
            } else {
                result.readCost = entry.readCost;
            }
            result.port = entry.port;
            result.complete();
        }
    }
    /**
     * Reads the body only for status 200; any other non-redirect answer returns 0 without reading
     * it.
     */
    private int download() {
        HttpURLConnection connection = null;
        InputStream inputStream   = null;
        String urlStr = this.url;
        // Set before the request that follows the third redirect, so matchLine accepts that last
        // request's log line even if it is itself a redirect.
        boolean lastAllowError = false;
        int redirectCnt = 0;
        try {
            do {
                // Checked before each request, so a cancel between redirect hops stops the loop.
                if (dispatcher.isCancelled()) {
                    return -1;
                }
                boolean https = urlStr.startsWith("https://");
                connection = this.openConnection2(urlStr, https);
                if (connection != null){
                    // The first call (redirectCnt 0) sets the URL the callback matches on, and
                    // later calls set the redirect URL.
                    callback.recordAttempt(urlStr, redirectCnt, lastAllowError);
                    final String netDiagnosis = this.netDiagnosis;
                    // "1" when the diagnosis setting contains "auto", otherwise "2".
                    final String backendType = netDiagnosis.contains("auto") ? "1" : "2";

                    if (!forceBypass) {
                        connection.addRequestProperty("x-maa-force-bypass", "true");
                    }
                    connection.addRequestProperty("x-maa-netdiagnosis", netDiagnosis);
                    connection.addRequestProperty("x-maa-backend-type", backendType);
                    if (https){
                        try{
                            ((HttpsURLConnection) connection).setSSLSocketFactory(CertUtil.getSslSocketFactory());
                            ((HttpsURLConnection) connection).setHostnameVerifier(CertUtil.wrapHostnameVerifier(((HttpsURLConnection) connection).getHostnameVerifier()));
                        }catch (Exception ee){
                            // ignore if fails
                        }
                    }
                    // These limits apply to each request separately, not to the whole redirect
                    // chain.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");

                    // Asks the server to close the connection after each response; set only above
                    // API level 13.
                    if (Build.VERSION.SDK_INT > 13)
                        connection.setRequestProperty("Connection", "close");

                    // Automatic redirects are off, so a 3xx code arrives here instead of being
                    // followed by the library.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = connection.getInputStream();
                        // The body is read in 1 KB chunks and discarded; only reaching its end
                        // matters.
                        byte[] buffer = new byte[1024*1];
                        while (inputStream.read(buffer) != -1);

                        // #debug info
                        DeviceInfo.info(TAG, "Download completed with response 200");
                        break; // do
                    } else if (isRedirect(responseCode)) {
                        ++redirectCnt;
                        // Trace: redirects one and two just follow the Location, the third also
                        // sets lastAllowError, and a fourth ends the loop unfollowed, so download
                        // returns 0.
                        if(redirectCnt>MAX_REDIRECTS){
                            // #debug info
                            DeviceInfo.info(TAG, "more than maxRedirectCnt, stop download");
                            break; // do
                        }else if(redirectCnt>=MAX_REDIRECTS){
                            lastAllowError = true;
                        }
                        urlStr = getLocation(connection);
                        if(TextUtils.isEmpty(urlStr)){
                            // #debug info
                            DeviceInfo.info(TAG, "Not found location url");
                            return 0;
                        }

                        if (!urlStr.startsWith("http:") && !urlStr.startsWith("https:"))
                            urlStr = ("http:" + urlStr);
                        // the next redirect step opens a new connection
                        connection.disconnect();
                    } else {
                        // #debug info
                        DeviceInfo.infoFormat(TAG, "Download completed with other responseCode: %d",
                                responseCode);
                        return 0;
                    }
                }else{
                    return -2;
                }

            } while (true);

        } catch (Throwable e) {
            // #debug error
            DeviceInfo.errorWithThrowable(TAG, "Download error", e);
            // Any failure ends here, including an I/O error from getResponseCode, and execute
            // still waits for a log line in this case.
            return -10;

        } finally {
            // Only the last stream and connection are released here; each earlier hop's connection
            // is disconnected before the loop moves on.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return 0;
    }

    private static String getLocation(HttpURLConnection connection){
        final String location = connection.getHeaderField("Location");
        return TextUtils.isEmpty(location) ? connection.getHeaderField("location") : location;
    }

    private static void configureConnection(HttpURLConnection connection,
                                            boolean bypassProxy,
                                            String netDiagnosis,
                                            boolean secure
    )throws ProtocolException {
        final String backendType = netDiagnosis.contains("auto") ? "1" : "2";

        if (!bypassProxy) {
            connection.addRequestProperty("x-maa-force-bypass", "true");
        }
        connection.addRequestProperty("x-maa-netdiagnosis", netDiagnosis);
        connection.addRequestProperty("x-maa-backend-type", backendType);
        if (secure){
            try{
                ((HttpsURLConnection) connection).setSSLSocketFactory(CertUtil.getSslSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(CertUtil.wrapHostnameVerifier(((HttpsURLConnection) connection).getHostnameVerifier()));
            }catch (Exception ee){
                // ignore if fails
            }
        }
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("GET");

        if (Build.VERSION.SDK_INT > 13)
            connection.setRequestProperty("Connection", "close");
    }

    /**
     * Returns null when the ProxyService reports no HTTP proxy or when opening fails, and download
     * turns null into -2.
     */
    private HttpURLConnection openConnection2(String addr, boolean https)
            throws MalformedURLException, IOException {
        final Proxy proxy = this.service.getProxyAddress().getHttpProxy();
        if(proxy != null){
            try{
                if(https){
                    // The HTTPS address is rewritten before opening, while download still records
                    // the unrewritten URL for log matching.
                    final String hackAddr = InstrumentationUtils.rebuildUrlForHandshake(addr);
                    final HttpsURLConnection con = (HttpsURLConnection)  new URL(hackAddr).openConnection(proxy);
                    con.setInstanceFollowRedirects(false);
                    return con;
                }else{
                    final HttpURLConnection con = (HttpURLConnection) new URL(addr).openConnection(proxy);
                    con.setInstanceFollowRedirects(false);
                    return con;
                }
            }catch (Exception e){
                // #debug error
                DeviceInfo.errorWithThrowable(TAG, "Open connection error", e);
                return null;
            }
        }else{
            // #debug info
            DeviceInfo.info(TAG, "Proxy address is null");
            return null;
        }
    }

    private static boolean isRedirect(int code) {
        return code >= 300 && code < 400;
    }

    /**
     * Ends the probe's wait on the first log line that matches the current attempt; every read and
     * write of its state holds this object's lock.
     */
    static final class ProbeCallback implements DiagnosisManager.AccessLogCallback {
        static final class ProbeState {
            public String url;
            public String redirectUrl;
            public boolean allowBadStatus;
            public long timestamp;
            public int attempts;
            private String extra;
            private ProbeState(){}
        }
        private final CountDownLatch latch;
        private final ProbeDetail detail;
        private final ProbeState state;
        private final boolean viaProxy;
        private boolean done;
        /**
         * vProxy is compared with the P or p marker in each line's via field.
         */
        public ProbeCallback(CountDownLatch ldch, ProbeDetail dl, boolean vProxy) {
            latch = ldch;
            detail = dl;
            state = new ProbeState();
            viaProxy = vProxy;
            done = false;
        }
        @Override
        public final void onAccessLog(String record) {
            // Only a match counts the latch down, and since the count is one, later matches change
            // nothing.
            if (matchLine(record)){
                synchronized(this){
                    done = true;
                    latch.countDown();
                }
            }
        }

        private void markDone() {
            synchronized (this) {
                done = true;
                latch.countDown();
            }
        }
        public final boolean isDone(){
            synchronized (this){
                return done;
            }
        }
        /**
         * The first attempt sets the base URL, clears allowBadStatus and stamps the time. A
         * redirect attempt only updates redirectUrl, unless it is the last allowed one, which also
         * sets allowBadStatus and refreshes the time.
         */
        public final void recordAttempt(String url, int attempts, boolean lastAllowError){
            synchronized (this){
                boolean update = attempts>0;
                state.attempts = attempts;
                if(update){
                    state.redirectUrl = url;
                    if(!lastAllowError) return;
                }else{
                    state.url = url;
                }

                state.allowBadStatus = lastAllowError;
                state.timestamp = System.currentTimeMillis();
            }
        }
        /**
         * Returns true both for a mapped match and for a matching line that fails to parse, which
         * gets status code 578.
         */
        private boolean matchLine(final String rawLine) {
            synchronized (this) {
                if (state.url == null) {
                    DeviceInfo.info(TAG, "urlInfo.url == null");
                    return false;
                }
                // A plain substring test on the whole line, so a URL that is a prefix of another
                // URL also matches.
                if (!(rawLine.contains(state.url)
                        || (state.redirectUrl != null && rawLine.contains(state.redirectUrl)))) {
                    DeviceInfo.info(TAG, "not find accesslog about current url");
                    return false;
                }
                final AccessLogEntry record = new AccessLogEntry();
                if (!record.parse(rawLine)) {
                    DeviceInfo.info(TAG, "Accesslog parse error");
                    detail.statusCode = 578;
                    return true;
                }
                // Log times are milliseconds like currentTimeMillis, so lines written before the
                // recorded attempt are skipped.
                if (state.timestamp > record.timestamp) {
                    DeviceInfo.info(TAG, "urlInfo.timestamp > record.time");
                    return false;
                }
                if (viaProxy != (record.via.contains("P") || record.via.contains("p"))) {
                    DeviceInfo.info(TAG, "isViaProxy != record.isViaProxy()");
                    return false;
                }
                // Example: a 302 line for the first hop is skipped and the wait goes on, but once
                // the last allowed hop is recorded even a 3xx line is mapped.
                if (!isRedirect(record.status) || state.allowBadStatus) {
                    DeviceInfo.infoFormat(TAG, "find url: %s", rawLine);
                    detail.accessLog = rawLine;
                    return ResultMapper.mapResult(detail, record);
                }
                DeviceInfo.infoFormat(TAG, "Maybe ignore status code %d request", record.status);
                return false;
            }
        }
    }
}
