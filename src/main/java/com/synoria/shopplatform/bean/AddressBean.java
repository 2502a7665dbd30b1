package com.synoria.shopplatform.bean;

/**
 * A delivery address of the user, as the address list service sends it (the fields the address
 * form, order/insertAddress, sends, and the address's id).
 */
public class AddressBean {
    private long id;
    private String name;
    private String phone;
    private String address;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
