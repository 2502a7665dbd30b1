package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A map package found by the online package search; id is the package (map) id. The package of a
 * point also names the area the point is in (Tools.getAdminId reads these fields).
 */
public class PackageBean implements Serializable {
    private int id;
    private long adminId;
    private long provinceId;
    private long countryId;
    private String adminName;
    private String adminFullName;

    public int getId() {
        return id;
    }
}
