package com.synoria.bean;

import com.google.gson.Gson;
import com.synoria.map.bean.MomentBean;

/**
 * A world moment kept on the device (table row). The moment itself is stored as JSON; its id,
 * type and map position are columns so rows can be found by moment and by area.
 */
public class DbWorldMomentBean {

    private long id;
    private long momentId;
    private int momentType;
    private float posX;
    private float posY;
    private String momentJson;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMomentId() {
        return momentId;
    }

    public int getMomentType() {
        return momentType;
    }

    /** Takes the moment's id, type and position and keeps the whole moment as JSON. */
    public void setMomentBean(MomentBean momentBean) {
        momentId = momentBean.getMomentId();
        momentType = momentBean.getMomentType();
        posX = momentBean.getPosX();
        posY = momentBean.getPosY();
        momentJson = new Gson().toJson(momentBean);
    }

    /** The stored moment, or null if none was set. */
    public MomentBean getMoment() {
        if (momentJson == null) {
            return null;
        }
        return new Gson().fromJson(momentJson, MomentBean.class);
    }
}
