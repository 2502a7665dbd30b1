/*
 * Serializable wrapper around one list of HomeMenubarRsp entries, created empty with the no-arg
 * constructor or holding the list exactly as given; the setter replaces that reference.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class MenubarRsp implements Serializable {
    private List<HomeMenubarRsp> menubar;

    public List<HomeMenubarRsp> getMenubar() {
        return menubar;
    }

    public void setMenubar(List<HomeMenubarRsp> menubar) {
        this.menubar = menubar;
    }

    public MenubarRsp(List<HomeMenubarRsp> menubar) {
        this.menubar = menubar;
    }

    public MenubarRsp() {
    }

    @Override
    public String toString() {
        return "MenubarRsp{" +
                "menubar=" + menubar +
                '}';
    }
}
