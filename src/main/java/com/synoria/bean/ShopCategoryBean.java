package com.synoria.bean;

import java.io.Serializable;

/**
 * A product category of a shop, part of ShopProductsRsp.
 */
public class ShopCategoryBean implements Serializable {
}
