package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A POI of the online map search: ids, Mercator position, type codes, names, address and area
 * name in each language, phone and price. "higField" names the field the search matched.
 */
public class PoiBean implements Serializable {
    private long id;
    private long adminId;
    private float x;
    private float y;
    private int type;
    private int subType;
    private int recomType;
    private int brandType;
    private String higField;
    private String name;
    private String nameZH;
    private String nameEN;
    private String namePY;
    private String nameFR;
    private String address;
    private String addressZH;
    private String addressEN;
    private String addressPY;
    private String addressFR;
    private String adminName;
    private String adminNameZH;
    private String adminNameEN;
    private String adminNamePY;
    private String adminNameFR;
    private String phone;
    private float price;
    private String currencyUnit;

    public long getId() {
        return id;
    }

    public long getAdminId() {
        return adminId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getRecomType() {
        return recomType;
    }

    public int getBrandType() {
        return brandType;
    }

    public String getHigField() {
        return higField;
    }

    public String getName() {
        return name;
    }

    public String getNameZH() {
        return nameZH;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNamePY() {
        return namePY;
    }

    public String getNameFR() {
        return nameFR;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressZH() {
        return addressZH;
    }

    public String getAddressEN() {
        return addressEN;
    }

    public String getAddressPY() {
        return addressPY;
    }

    public String getAddressFR() {
        return addressFR;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getAdminNameZH() {
        return adminNameZH;
    }

    public String getAdminNameEN() {
        return adminNameEN;
    }

    public String getAdminNamePY() {
        return adminNamePY;
    }

    public String getAdminNameFR() {
        return adminNameFR;
    }

    public String getPhone() {
        return phone;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }
}
