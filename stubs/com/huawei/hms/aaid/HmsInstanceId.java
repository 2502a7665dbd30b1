// Stand-in for Huawei HMS HmsInstanceId: no HMS Core here, so there is no push token and no AAID.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.AAIDResult;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** No HMS Core: no token. */
    public String getToken(String appId, String scope) {
        return null;
    }

    /** Completes through the failure listener. */
    public Task<AAIDResult> getAAID() {
        return Task.failed(new IllegalStateException("HMS Core is not available: no AAID"));
    }

    public void deleteAAID() {
    }
}
