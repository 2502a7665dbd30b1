package com.synoria.shopplatform.bean;

/**
 * A section of the discover page, as the discover service sends it.
 */
public class DiscoverBean {
}
