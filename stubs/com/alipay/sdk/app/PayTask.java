// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The result keys a pay call answers with; "4000" is a failed order, never the paid "9000". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available: not paid");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
