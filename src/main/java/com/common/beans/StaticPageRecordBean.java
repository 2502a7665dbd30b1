package com.common.beans;

/**
 * A page visit, kept in the statistics table until the server takes it.
 */
public class StaticPageRecordBean extends StaticAppRecordBean {
    private String pageName;
    private int type;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
