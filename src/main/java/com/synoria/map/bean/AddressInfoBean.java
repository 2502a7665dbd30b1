package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The guest address sent with an Expedia booking (as JSON, "AddressInfo").
 */
public class AddressInfoBean implements Serializable {


}
