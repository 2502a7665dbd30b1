package com.albetor.sdk.dns;

import com.albetor.ndk.SettingsProvider;
import com.albetor.sdk.config2.SdkConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.service.ProxyService;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Ranks the configured proxy nodes by how fast a TCP connection to each opens, drops the ones
 * that do not answer, and hands the ranking to the proxy's settings.
 */
public final class IpDispatcher {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int DEFAULT_PORT = 443;

    public interface Callback {
        /**
         * ok is true when at least one node answered.
         */
        void onResult(boolean ok);
    }

    private final ProxyService service;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> running;

    public IpDispatcher(ProxyService service) {
        this.service = service;
    }

    /**
     * Runs in the background; a dispatch still running is replaced. trigger only goes to the log.
     */
    public synchronized void dispatch(final int trigger, final Callback callback) {
        if (running != null) {
            running.cancel(true);
        }
        running = executor.submit(new Runnable() {
            @Override
            public void run() {
                List<String> ranked = rank(trigger);
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                SettingsProvider settings = service.getSettings();
                if (settings != null && !ranked.isEmpty()) {
                    settings.setNodes(ranked);
                }
                if (callback != null) {
                    callback.onResult(!ranked.isEmpty());
                }
            }
        });
    }

    public synchronized void stop() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }

    private List<String> rank(int trigger) {
        SdkConfig config = service.getRemoteConfig();
        List<String> nodes = config == null ? Collections.<String>emptyList() : config.nodeIps;
        final List<long[]> costs = new ArrayList<long[]>();
        final List<String> reachable = new ArrayList<String>();
        for (String node : nodes) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            long cost = measure(node);
            if (cost >= 0) {
                costs.add(new long[]{cost, reachable.size()});
                reachable.add(node);
            }
        }
        Collections.sort(costs, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });
        List<String> ranked = new ArrayList<String>(costs.size());
        for (long[] cost : costs) {
            ranked.add(reachable.get((int) cost[1]));
        }
        DeviceInfo.infoFormat(TAG, "ip dispatch (trigger %d): %d of %d nodes answer", trigger, ranked.size(), nodes.size());
        return ranked;
    }

    /**
     * Connect time in ms, or -1 when the node does not answer.
     */
    private static long measure(String node) {
        String host = node;
        int port = DEFAULT_PORT;
        int colon = node.lastIndexOf(':');
        if (colon > 0) {
            host = node.substring(0, colon);
            try {
                port = Integer.parseInt(node.substring(colon + 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        Socket socket = new Socket();
        long start = System.currentTimeMillis();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
