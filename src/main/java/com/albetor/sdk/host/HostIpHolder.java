/*
 * Holds one host address per labelled instance, chosen at random from a caller-supplied list when
 * the instance is built and replaceable afterwards through setHostIp.
 */
package com.albetor.sdk.host;

import android.text.TextUtils;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;

/**
 * HostIp manipulation holder.
 */
public final class HostIpHolder {

    private final String label;

    private int attempts;

    private static final String TAG = DeviceInfo.resolveLogTag("");

    private static String HOST_IP_HEADER = "X-Maa-Host-Ip";

    private String hostIp;


    /**
     * hostIp is still null when this check runs, so a host is always picked here; hosts must be
     * non-null and non-empty.
     */
    public HostIpHolder(String label, String[] hosts) {
        this.label = label;
        if(null == this.hostIp) {
            this.hostIp = pickRandomHost(hosts);
        }
    }

    /**
     * A negative random int is negated, and Math.abs after the modulo still covers
     * Integer.MIN_VALUE, whose negation stays negative. For example -7 with three hosts gives 7 %
     * 3 = 1, so hosts[1]. An empty array throws ArithmeticException from the modulo.
     */
    public static String pickRandomHost(String[] hosts) {
        int nextInt = DeviceInfo2.getRandom().nextInt();
        if(nextInt < 0) {
            nextInt = -nextInt;
        }
        return hosts[Math.abs(nextInt % hosts.length)];
    }


    /**
     * Null or empty input is logged and ignored, keeping the current address.
     */
    private void updateHostIp(String hostIp) {
        if (TextUtils.isEmpty(hostIp)) {
            DeviceInfo.infoFormat(TAG, "%s invalid host ip", label);
            return;
        }
        if (!hostIp.equals(this.hostIp)) {
            this.hostIp = hostIp;
        }
        DeviceInfo.infoFormat(TAG, "%s new host ip: %s", label, hostIp);
    }


    public String getHostIp() {
        return hostIp;
    }


    /**
     * Stores any value as given, including null or empty.
     */
    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

}
