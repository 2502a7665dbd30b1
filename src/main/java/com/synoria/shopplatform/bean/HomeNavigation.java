/*
 * Plain data holder pairing one Config with a list of HomeNavRsp entries. The two-argument
 * constructor and the setters store the given references directly, so getHomeNavigationItem hands
 * back the very list object a caller passed in.
 */
package com.synoria.shopplatform.bean;

import java.util.List;

public class HomeNavigation {
    private Config config;
    private List<HomeNavRsp> homeNavigationItem;

    @Override
    public String toString() {
        return "HomeNavigation{" +
                ", config=" + config +
                ", homeNavigationItem=" + homeNavigationItem +
                '}';
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public HomeNavigation(Config config, List<HomeNavRsp> homeNavigationItem) {
        this.config = config;
        this.homeNavigationItem = homeNavigationItem;
    }

    /**
     * No-arg form leaves both fields null until the setters run.
     */
    public HomeNavigation() {
    }

    public List<HomeNavRsp> getHomeNavigationItem() {
        return homeNavigationItem;
    }

    public void setHomeNavigationItem(List<HomeNavRsp> homeNavigationItem) {
        this.homeNavigationItem = homeNavigationItem;
    }
}
