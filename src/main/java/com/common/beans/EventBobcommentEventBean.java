package com.common.beans;

/**
 * A comment the user wrote on an object (objType, objId), kept in the statistics table until the server takes it.
 */
public class EventBobcommentEventBean extends StaticBaseBean {
    private long objId;
    private int objType;

    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }
}
