package com.albetor.sdk.diagnosis.diagnose.ping;

import com.albetor.sdk.reflect.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping command and reads its summary lines.
 */
public final class PingParser {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int DEFAULT_COUNT = 4;
    private static final int DEFAULT_TIMEOUT_MS = 2000;

    private static final Pattern TRANSMITTED = Pattern.compile("(\\d+) packets transmitted, (\\d+) (packets )?received");
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)");
    private static final Pattern ADDRESS = Pattern.compile("PING [^(]*\\(([^)]+)\\)");

    private PingParser() {
    }

    public static PingNode ping(String host) {
        return ping(host, DEFAULT_COUNT, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Pings count times, waiting up to timeoutMs for each reply. Never throws: a ping that cannot
     * run gives status 100.
     */
    public static PingNode ping(String host, int count, int timeoutMs) {
        PingNode node = new PingNode(host);
        node.pinged = true;
        node.status = 100;
        if (host == null || host.length() == 0) {
            return node;
        }
        Process process = null;
        try {
            int waitSeconds = Math.max(1, timeoutMs / 1000);
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(Math.max(1, count)),
                    "-W", String.valueOf(waitSeconds), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                parseLine(node, line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            DeviceInfo.infoFormat(TAG, "ping %s failed: %s", host, e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (node.ip.length() == 0) {
            try {
                node.ip = InetAddress.getByName(host).getHostAddress();
            } catch (Exception ignored) {
            }
        }
        if (node.sent > 0) {
            int loss = Math.round(node.getLossRate());
            node.status = node.received == 0 ? 100 : Math.min(99, loss);
        }
        return node;
    }

    static void parseLine(PingNode node, String line) {
        Matcher address = ADDRESS.matcher(line);
        if (address.find()) {
            node.ip = address.group(1);
            return;
        }
        Matcher transmitted = TRANSMITTED.matcher(line);
        if (transmitted.find()) {
            node.sent = Integer.parseInt(transmitted.group(1));
            node.received = Integer.parseInt(transmitted.group(2));
            return;
        }
        if (line.contains("min/avg/max")) {
            Matcher rtt = RTT.matcher(line);
            if (rtt.find()) {
                node.rtt = Math.round(Float.parseFloat(rtt.group(2)));
                node.latency = Math.round(Float.parseFloat(rtt.group(3)));
            }
        }
    }
}
