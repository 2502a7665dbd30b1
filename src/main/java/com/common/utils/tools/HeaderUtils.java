package com.common.utils.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.common.CommonApplication;

/**
 * What the hotel booking requests tell about the phone: its IP address, the app version, the
 * client (system and model) and the booking session id the server hands out.
 */
public class HeaderUtils {

    private static PhoneHeader phoneHeader;

    public static class PhoneHeader {
        private volatile String ipAddress;
        private String versionName;
        private String client;
        private String customerSessionId;

        public String getIpAddress() {
            return ipAddress;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getClient() {
            return client;
        }

        public String getCustomerSessionId() {
            return customerSessionId;
        }

        public void setCustomerSessionId(String customerSessionId) {
            this.customerSessionId = customerSessionId;
        }
    }

    /**
     * Builds the header for this phone. The IP address is the local one until the public one has
     * been looked up (in the background).
     */
    public static synchronized PhoneHeader getPhoneHeader(Context context) {
        final PhoneHeader header = new PhoneHeader();
        if (phoneHeader != null) {
            header.customerSessionId = phoneHeader.customerSessionId;
        }
        header.versionName = "";
        try {
            header.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        header.client = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
        header.ipAddress = NetworkUtil.getIpAddress(context);
        phoneHeader = header;
        NetworkUtil.GetNetIp(new NetworkUtil.NetIpCallBack() {
            @Override
            public void onSuccess(String ip) {
                if (!TextUtils.isEmpty(ip)) {
                    header.ipAddress = ip.trim();
                }
            }
        });
        return header;
    }

    /**
     * The header built last; built now from the application context when there is none.
     */
    public static PhoneHeader getPhoneHeader() {
        if (phoneHeader == null) {
            return getPhoneHeader(CommonApplication.mContext);
        }
        return phoneHeader;
    }
}
