package com.synoria.bean;

/**
 * A card type offered for payment: its name, its code (e.g. "Visa") and its icon.
 */
public class CreditCardBean implements java.io.Serializable {

    private String name;
    private String code;
    private int resourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
