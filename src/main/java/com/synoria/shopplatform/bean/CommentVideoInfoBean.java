package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * Has no fields, so an instance carries no data.
 */
public class CommentVideoInfoBean implements Serializable {
}
