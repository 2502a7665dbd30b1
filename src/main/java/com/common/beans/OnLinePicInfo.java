/*
 * Keeps parallel lists of picture ids and online paths, both starting empty, and copies them into
 * arrays on request; lengths are not kept equal.
 */
package com.common.beans;

import java.util.LinkedList;
import java.util.List;

/**
 * 在线图片的资源id以及路径
 */

public class OnLinePicInfo {
    private List<Long> picIds = new LinkedList<>();
    private List<String> onlinePaths = new LinkedList<>();

    /**
     * Returns null only after setPicIds(null); an empty list gives a zero-length array, and a null
     * element throws NullPointerException when unboxed.
     */
    public long[] getPhotoArray() {
        long[] desPIC = null;
        if (picIds != null) {
            desPIC = new long[picIds.size()];
            for (int i = 0; i < picIds.size(); i++) {
                desPIC[i] = picIds.get(i);
            }
        }
        return desPIC;
    }

    /**
     * Same copy for paths; null entries are copied as null.
     */
    public String[] getPathArray() {
        String[] desPIC = null;
        if (onlinePaths != null) {
            desPIC = new String[onlinePaths.size()];

            for (int i = 0; i < onlinePaths.size(); i++) {
                desPIC[i] = onlinePaths.get(i);
            }
        }
        return desPIC;
    }

    public List<Long> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<Long> picIds) {
        this.picIds = picIds;
    }

    public List<String> getOnlinePaths() {
        return onlinePaths;
    }

    public void setOnlinePaths(List<String> onlinePaths) {
        this.onlinePaths = onlinePaths;
    }
}
