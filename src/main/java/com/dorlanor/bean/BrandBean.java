package com.dorlanor.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A brand of the online POI catalogue, with its sponsor code, POI type and names.
 */
public class BrandBean implements Serializable {
    @SerializedName("brandID")
    private int brandId;
    private int sponsorID;
    private int poiType;
    private String nameCN;
    private String nameEN;
    private String nameFR;

    public int getBrandId() {
        return brandId;
    }

    public int getSponsorID() {
        return sponsorID;
    }

    public int getPoiType() {
        return poiType;
    }

    public String getNameCN() {
        return nameCN;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNameFR() {
        return nameFR;
    }
}
