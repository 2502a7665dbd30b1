package com.common.beans;

import java.io.Serializable;

/**
 * What every statistics record holds: its row id in the statistics table, the user and device,
 * when the event happened (createDate) and when the row was saved (time; the row is found again by it).
 */
public abstract class StaticBaseBean implements Serializable {
    private int id;
    private long userId;
    private String deviceId;
    private long createDate;
    private long time;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    /**
     * The row id comes back from the insert as a long; rows are numbered within int range.
     */
    public void setId(long id) {
        this.id = (int) id;
    }
}
