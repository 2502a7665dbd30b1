package com.dorlanor.bean.navdata;

import java.io.Serializable;

/**
 * A traffic camera on a route of the online navigation data.
 */
public class CameralBean implements Serializable {
}
