package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A reason a user can give as feedback on a product (part of ProductDetailBean).
 */
public class ProductFeedBackReasonBean implements Serializable {
}
