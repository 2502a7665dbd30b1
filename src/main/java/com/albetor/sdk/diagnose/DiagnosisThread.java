/*
 * Runs one network diagnosis on its own thread. It sets the proxy mode and channel, then opens a
 * log writer registered with DiagnosisManager under the diagnosis id so that access logs reach it.
 * It then gathers device and network details, probes every domain directly (and also through the
 * proxy when traffic is proxied), and pings the hosts and the proxy node. Listener callbacks are
 * used as they stand: onError once the device details are filled, onFinish for URL probe progress,
 * onStart for ping progress and onComplete at the end. A shared cancel flag is checked between
 * steps and suppresses every callback after it is set.
 */
package com.albetor.sdk.diagnose;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.ndk.model.diagnosis.DiagnosisTargets;
import com.albetor.sdk.diagnosis.diagnose.ping.PingEntry;
import com.albetor.sdk.diagnosis.diagnose.ping.PingNode;
import com.albetor.sdk.diagnosis.diagnose.ping.PingParser;
import com.albetor.sdk.diagnosis.probe.ProbeResult;
import com.albetor.sdk.diagnosis.probe.UrlProbe;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.service.ProxyService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DiagnosisThread extends Thread {
    private final Context context;
    private final DiagnoseListener listener;
    private final DiagnosisParams params;
    private final DiagnosisTargets domains;
    /**
     * Can be set from any thread; it is only polled between steps, and a cancelled run still runs
     * its cleanup in finish.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Created inside run. If setup fails before that, finish hands null to onComplete.
     */
    private DiagnosisResult result;
    private LogFileWriter logWriter;
    private ProxyService service;

    private static final String logTag = DeviceInfo.resolveLogTag("");

    /**
     * Does not interrupt the thread: a probe or ping already running completes, and the loops stop
     * at their next check.
     */
    public final void cancel() {
        this.cancelled.set(true);
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public DiagnosisThread(final Context context, final DiagnoseListener listener, final DiagnosisTargets domains, final DiagnosisParams params, ProxyService proxyService) {
        this.context = context;
        this.listener = listener;
        this.params = params;
        this.domains = domains;
        this.service = proxyService;
    }

    @Override
    public final void run() {
        // Cancelled before starting: the method returns without entering the try block, so finish
        // never runs, the channel and log file are untouched and onComplete is not sent.
        if (this.cancelled.get()) {
            return;
        }
        try {
            ProxyUtils.setMode(params.mode);
            service.setChannel(params.channel);
            logWriter = new LogFileWriter(params);
            logWriter.register();
            result = new DiagnosisResult();
            // Traffic counts as proxied whenever the service is not bypassed; client info is
            // recorded only for the direct case.
            result.viaProxy = !service.isBypassed();
            if (!result.viaProxy) {
                result.clientInfo = ClientConfig.getInstance(context).getInfo();
            }
            // The order matters because pingNodes reads the urlProbes that pingDomains filled in
            // order to pick the proxy node to ping.
            this.fillResult();
            if (!this.cancelled.get()) {
                this.pingDomains();
            }
            if (!this.cancelled.get()) {
                this.pingNodes();
            }
        } catch (Throwable t) {
            DeviceInfo.errorWithThrowable(logTag, "Do diagnosis error", t);
        } finally {
            // Runs after any failure in setup or probing, so the SDK channel is restored and the
            // log registration removed.
            this.finish();
        }
    }

    /**
     * Collects version, app version, network name, location, connection info, IP list, interface
     * configs and the localhost address. It then reports this partial result through onError,
     * unless the run was cancelled.
     */
    private void fillResult() {
        DeviceInfo deviceInfo = service.getStorage();
        result.version = deviceInfo.getVersion();
        result.appVersionName = deviceInfo.getAppVersionName();

        result.network = service.getNetworkInfo().getName();

        result.location = deviceInfo.getLocation();

        result.connectionInfo = DeviceInfo2.getConnectionInfo(context);

        result.ipAddresses = DiagnosisThread.getIpAddresses(context);
        result.interfaceConfigs = DiagnosisThread.readInterfaceConfigs();
        result.localAddress = DiagnosisThread.getLocalAddress();

        if (listener != null && !this.cancelled.get()) {
            listener.onError(result);
        }
    }

    /**
     * Returns the address reported for "localhost", or an empty string when there is none.
     */
    public static String getLocalAddress() {
        // A null lookup result becomes "", so the result field is never null.
        String result = DeviceInfo2.resolveHost("localhost");
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Joins the addresses with ';' and no trailing separator: [a, b, c] gives "a;b;c", and an
     * empty list gives "".
     */
    public static String getIpAddresses(Context context) {
        List<String> ipAddrList = DeviceInfo2.listIpAddresses(context);
        if (ipAddrList.isEmpty()) {
            return "";
        }
        StringBuilder ipAddrListBuilder = new StringBuilder();
        for (int i = 0; i < ipAddrList.size(); i++) {
            if (i > 0) {
                ipAddrListBuilder.append(";");
            }
            ipAddrListBuilder.append(ipAddrList.get(i));
        }
        return ipAddrListBuilder.toString();
    }

    // Collects the ifconfig output of every interface that netcfg lists; stops at the first failure
    private static List<String> readInterfaceConfigs() {
        List<String> interfaceConfigs = new ArrayList<String>();
        try {
            List<String> interfaceNames = listInterfaces();
            for (int i = 0; i < interfaceNames.size(); i++) {
                Process process = null;
                BufferedReader reader = null;
                try {
                    String ifConfigCmd = "ifconfig " + interfaceNames.get(i);
                    // Runs one ifconfig per interface that netcfg reports; the reader is closed
                    // and the process destroyed in finally, even when reading fails.
                    process = Runtime.getRuntime().exec(ifConfigCmd);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // All interfaces' output goes into one flat list with no separator, so
                        // each interface's block starts at its first ifconfig line.
                        interfaceConfigs.add(line);
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException unused) {
                        }
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        } catch (final Throwable ignored) {
        }
        return interfaceConfigs;
    }

    private static List<String> listInterfaces() throws IOException {
        List<String> interfaceNames = new ArrayList<String>();
        Process process = Runtime.getRuntime().exec("netcfg");
        InputStream inputStream = process.getInputStream();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("UP") && !line.contains("0.0.0.0/0")) {
                interfaceNames.add(line.split(" ")[0]);
            }
        }
        reader.close();
        process.destroy();
        return interfaceNames;
    }

    /**
     * Records the total first, then for each domain runs a proxy probe (only when proxied) and a
     * direct probe, stores the pair and reports progress. With 3 domains, progress goes 1, 2, 3.
     * Cancellation returns before the current domain is stored.
     */
    private void pingDomains() {
        if (this.cancelled.get()) {
            return;
        }
        final List<String> domainList = this.domains.domains;
        final List<ProbeResult> probes = this.result.urlProbes;
        final boolean viaProxy = this.result.viaProxy;
        this.result.urlProbeTotal = domainList.size();
        int n = 1;
        for (final String s : domainList) {
            final ProbeResult probeResult = new ProbeResult(s);
            if (viaProxy) {
                if (this.cancelled.get()) {
                    return;
                }
                probeResult.proxyDetail = new UrlProbe(this, s, true, service).execute();
            }
            if (this.cancelled.get()) {
                return;
            }
            probeResult.directDetail = new UrlProbe(this, s, false, service).execute();
            probes.add(probeResult);
            this.notifyProgress(n++);
        }
    }

    /**
     * Progress is written into the result only when a listener exists; onFinish is the callback
     * that carries URL probe progress.
     */
    private void notifyProgress(final int progress) {
        if (this.listener == null || this.cancelled.get()) {
            return;
        }
        this.result.urlProbeProgress = progress;
        this.listener.onFinish(this.result);
    }

    public final DiagnosisParams getParams() {
        return this.params;
    }

    /**
     * pingTotal counts the hosts plus one extra step for the proxy node when traffic is proxied.
     * With 2 hosts, progress goes 1, 2 and then 3 after the node step, matching a pingTotal of 3.
     */
    private void pingNodes() {
        if (this.cancelled.get()) {
            return;
        }
        final List<String> pingHosts = this.domains.pingHosts;
        final List<PingNode> nodes = this.result.pingNodes;
        this.result.pingTotal = pingHosts.size();
        if (this.result.viaProxy) {
            ++this.result.pingTotal;
        }
        int n = 1;
        for (final String s : pingHosts) {
            if (this.cancelled.get()) {
                return;
            }
            nodes.add(PingParser.ping(s));
            this.notifyPingFinished(n++);
        }
        final int size = this.result.urlProbes.size();
        String nodeIp = null;
        if (size > 0) {
            // Walks the probes from last to first and stops at the first proxy nodeIp that is
            // non-empty and has no '-'. If none qualifies, nodeIp keeps the nodeIp of the earliest
            // probe that had a proxy detail, which may be empty or contain '-'. nodeIp stays null when
            // no probe had a proxy detail.
            for (int i = -1 + this.result.urlProbes.size(); i >= 0; --i) {
                final ProbeResult probeResult = this.result.urlProbes.get(i);
                if (probeResult.proxyDetail != null) {
                    nodeIp = probeResult.proxyDetail.nodeIp;
                } else {
                    DeviceInfo.info(logTag, "ping acce is null!");
                }
                if (!TextUtils.isEmpty(nodeIp) && !nodeIp.contains("-")) {
                    break;
                }
            }
        } else {
            DeviceInfo.info(logTag, "ping urlDownloadDatas size is 0!");
        }
        if (this.result.viaProxy) {
            PingNode pingNode;
            // With no usable node IP, the entry gets a PingNode built from the current route host
            // instead of a real ping.
            if (!TextUtils.isEmpty(nodeIp)) {
                pingNode = PingParser.ping(nodeIp);
            } else {
                pingNode = new PingNode(service.getCurrentRoute().host);
            }
            DeviceInfo.info(logTag, "ping isViaProxy and ping node");
            // The entry is labelled "maa" and stores nodeIp as chosen above, which may be null or
            // empty.
            this.result.pingEntries.add(new PingEntry("maa", nodeIp, pingNode));
            this.notifyPingFinished(n);
            return;
        }
        // Reached only when traffic is not proxied; then no node entry is added and no final
        // progress step is sent.
        DeviceInfo.info(logTag, "not is viaproxy and nodeIP is empty when getPingInfo");
    }

    /**
     * onStart is the callback that carries ping progress; the value is stored in the result only
     * when a listener exists.
     */
    private void notifyPingFinished(final int progress) {
        if (this.listener == null || this.cancelled.get()) {
            return;
        }
        this.result.pingProgress = progress;
        this.listener.onStart(this.result);
    }

    /**
     * Repeats the setup steps at the top of run: mode, channel, log writer, a new result and the
     * proxy flag.
     */
    private void prepareDiagnosis() {
        ProxyUtils.setMode(this.params.mode);
        this.service.setChannel(this.params.channel);
        this.logWriter = new LogFileWriter(this.params);
        this.logWriter.register();
        this.result = new DiagnosisResult();
        this.result.viaProxy = !this.service.isBypassed();
        if (!this.result.viaProxy) {
            this.result.clientInfo = ClientConfig.getInstance(this.context).getInfo();
        }
    }

    /**
     * Restores the SDK channel, then unregisters the log callback and closes the file. Any failure
     * there is only logged, because onComplete sits in finally and is still sent unless the run
     * was cancelled.
     */
    private void finish() {
        try {
            this.service.setChannel(ProxyService.getSdkChannel());
            this.logWriter.closeAndUnregister();
        } catch (Throwable ex) {
            DeviceInfo.errorWithThrowable(logTag, "post diagnosis error", ex);
        } finally {
            if (this.listener != null && !this.cancelled.get()) {
                this.listener.onComplete(this.result);
            }
        }
    }

    /**
     * Has an effect only after run has created the log writer; a callback added earlier is neither
     * attached nor kept for later.
     */
    public final void addLogListener(final DiagnosisManager.AccessLogCallback callback) {
        final LogFileWriter logWriter = this.logWriter;
        if (logWriter != null) {
            logWriter.addListener(callback);
        }
    }

    public final void removeLogListener(final DiagnosisManager.AccessLogCallback callback) {
        final LogFileWriter logWriter = this.logWriter;
        if (logWriter != null) {
            logWriter.removeListener(callback);
        }
    }


    /**
     * Receives the access logs that DiagnosisManager routes by diagnosis id, passes each line to
     * the added listeners, then appends it to the log file.
     */
    static final class LogFileWriter implements DiagnosisManager.AccessLogCallback {
        private final String path;
        private final AtomicBoolean closed;
        private final FileOutputStream stream;
        private final List<DiagnosisManager.AccessLogCallback> listeners;

        public LogFileWriter(final DiagnosisParams diagnosisParams) {
            // Holds the diagnosis id, which is the key used to register with and unregister from
            // DiagnosisManager.
            this.path = diagnosisParams.id;
            FileOutputStream stream = null;
            try {
                // If the file cannot be opened, the stream stays null; listeners are still
                // notified, but no lines are written.
                stream = new FileOutputStream(diagnosisParams.logPath);
            } catch (final Exception ignored) {
            }
            this.stream = stream;
            this.closed = new AtomicBoolean(false);
            listeners = new LinkedList<DiagnosisManager.AccessLogCallback>();
        }
        public final void register() {
            DiagnosisManager.registerCallback(this.path, this);
        }
        public final void closeAndUnregister() {
            DiagnosisManager.unregisterCallback(this.path);
            this.closeStream();
        }
        private void closeStream() {
            // The closed flag makes closing happen at most once and makes any later writeLine call
            // a no-op.
            if (this.stream == null || this.closed.get()) {
                return;
            }
            this.closed.set(true);
            try {
                this.stream.close();
            } catch (final IOException ex) {}
        }
        public final void addListener(final DiagnosisManager.AccessLogCallback callback) {
            synchronized (listeners) {
                listeners.add(callback);
            }
        }
        /**
         * Matches by reference and removes only the first identical entry, so a callback added
         * twice must be removed twice.
         */
        public final void removeListener(final DiagnosisManager.AccessLogCallback callback) {
            synchronized (listeners) {
                final Iterator<DiagnosisManager.AccessLogCallback> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    if (callback == iterator.next()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        @Override
        public final void onAccessLog(final String s) {
            // Listeners run while the list lock is held, so add and remove calls from other
            // threads wait until dispatch ends.
            synchronized (listeners) {
                for (final DiagnosisManager.AccessLogCallback accessLogCallback : listeners) {
                    accessLogCallback.onAccessLog(s);
                }
            }
            writeLine(s);
        }
        private void writeLine(final String line) {
            if (this.stream == null || this.closed.get()) {
                return;
            }
            try {
                // Each access log becomes one UTF-8 line ending in '\n'; write errors are dropped,
                // so a failed line is lost.
                this.stream.write(line.getBytes("utf-8"));
                this.stream.write("\n".getBytes());
            } catch (final IOException ex) {}
        }
    }
}
