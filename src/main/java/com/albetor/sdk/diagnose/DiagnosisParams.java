package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.sdk.proxy.ProxyUtils;

import java.io.File;
import java.util.UUID;

/**
 * Settings and file locations of one diagnosis. mode 0 is the diagnosis the service schedules
 * itself, mode 1 one that a user asked for.
 */
public final class DiagnosisParams {
    public static final int MODE_AUTO = 0;
    public static final int MODE_MANUAL = 1;

    /** Pinging level: 0 never, 1 when the diagnosis failed, 2 always. */
    private static final int DEFAULT_LEVEL = 1;
    private static final int DEFAULT_PING_COUNT = 4;
    private static final int DEFAULT_TIMEOUT_MS = 2000;

    public final String id;
    public final int mode;
    /** The proxy tags the access log lines of this diagnosis with it. */
    public final String channel;
    /** Sent with each probe request, so the proxy knows a diagnosis made it. */
    public final String netDiagnosis;
    public final String resultPath;
    public final String logPath;
    public final int level;
    public final int pingCount;
    public final int timeout;

    private DiagnosisParams(String id, int mode, String dir) {
        this.id = id;
        this.mode = mode;
        this.channel = id;
        this.netDiagnosis = (mode == MODE_AUTO ? "auto-" : "manual-") + id;
        this.resultPath = new File(dir, id + ".json").getAbsolutePath();
        this.logPath = new File(dir, id + ".log").getAbsolutePath();
        this.level = DEFAULT_LEVEL;
        this.pingCount = DEFAULT_PING_COUNT;
        this.timeout = DEFAULT_TIMEOUT_MS;
    }

    public static DiagnosisParams create(Context context, int mode) {
        File dir = new File(ProxyUtils.getStorageDir(context, true), "diagnosis");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String id = "diag" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return new DiagnosisParams(id, mode, dir.getAbsolutePath());
    }
}
