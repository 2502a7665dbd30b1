package com.dorlanor.tablebean;

/**
 * A cached 3D landmark row, keyed by data version, admin area and object name.
 */
public class Landmark {
    private int id;
    private int version;
    private int adminId;
    private String objName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public int getAdminId() {
        return adminId;
    }

    public String getObjName() {
        return objName;
    }
}
