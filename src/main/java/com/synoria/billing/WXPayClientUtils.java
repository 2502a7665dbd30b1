package com.synoria.billing;

import android.content.Context;

import com.synoria.utils.Debuglog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay started from the client alone, without an order made by the app's server. WeChat
 * only pays a prepay order made with the merchant's key, and this client has no such key or order
 * service, so every payment here ends unpaid: the callback reports false and WeChat's pay result
 * (SettingUtil's WeChat pay result, read by the calling screen) stays unset.
 */
public class WXPayClientUtils {

    private static final String TAG = "WXPayClientUtils";
    private static IWXAPI msgApi;

    public interface CallBack {
        void callback(boolean bsuccess);
    }

    public static void init(Context context) {
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Asks for a payment of total (yuan) for name. Reports false at once: when WeChat is missing
     * or too old, and otherwise because no prepay order can be made on the client.
     */
    public static void pay(float total, String name, CallBack callBack) {
        if (msgApi == null || !msgApi.isWXAppInstalled() || !msgApi.isWXAppSupportAPI()) {
            Debuglog.i(TAG, "WeChat is not available, payment of " + total + " for " + name + " not made");
        } else {
            Debuglog.i(TAG, "no prepay order for a client-side payment of " + total + " for " + name);
        }
        if (callBack != null) {
            callBack.callback(false);
        }
    }
}
