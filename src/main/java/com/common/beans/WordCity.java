package com.common.beans;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The whole map download list as ParseJson reads it: its version, the hot maps and the continents.
 */
public class WordCity implements Serializable {
    private String version;
    private String hotmap;
    // never null: ParseJson adds the voice packages to it also when the list could not be read
    private List<State> stateList = new LinkedList<State>();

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
