package com.synoria.shopplatform.bean;

/**
 * Has no fields and does not implement Serializable, so an instance carries no data.
 */
public class CommentVideoInfoBean {
}
