package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A map package found by the online package search; id is the package (map) id.
 */
public class PackageBean implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
