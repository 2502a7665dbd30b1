package com.common.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The whole map download list as ParseJson reads it: its version, the hot maps and the continents.
 */
public class WordCity implements Serializable {
    private String version;
    private String hotmap;
    private List<State> stateList;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHotmap() {
        return hotmap;
    }

    public void setHotmap(String hotmap) {
        this.hotmap = hotmap;
    }

    public List<State> getStateList() {
        return stateList;
    }

    public void setStateList(List<State> stateList) {
        this.stateList = stateList;
    }
}
