package com.synoria.shopplatform.bean;

/**
 * A delivery address of the user, as the address list service sends it.
 */
public class AddressBean {
}
