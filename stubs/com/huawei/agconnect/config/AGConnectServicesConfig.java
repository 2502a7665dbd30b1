// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig: this build carries no AppGallery Connect configuration.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    /** No configuration, so no value for any path (e.g. "client/app_id"). */
    public String getString(String path) {
        return null;
    }
}
