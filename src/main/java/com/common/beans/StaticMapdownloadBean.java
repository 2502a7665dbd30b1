package com.common.beans;

/**
 * A map package download, kept in the statistics table until the server takes it.
 */
public class StaticMapdownloadBean extends StaticAppRecordBean {
    private int packageId;
    private int type;

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getType() {
        return type;
    }
}
