// Stand-in for Huawei HMS AAIDResult: an anonymous application id.
package com.huawei.hms.aaid.entity;

public class AAIDResult {
    private final String mId;

    public AAIDResult(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
