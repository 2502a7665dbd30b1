/*
 * Serializable pairing of an mtype string with a list of HomeMenubarRsp entries. No constructor is
 * declared, so instances start with both fields null and are filled only through the setters.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class MTypeRsp implements Serializable {
    private String mtype;
    private List<HomeMenubarRsp> menubar;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public List<HomeMenubarRsp> getMenubar() {
        return menubar;
    }

    public void setMenubar(List<HomeMenubarRsp> menubar) {
        this.menubar = menubar;
    }

    @Override
    public String toString() {
        return "MTypeRsp{mtype='" + mtype + '\'' +
                ", menubar=" + menubar +
                '}';
    }
}
