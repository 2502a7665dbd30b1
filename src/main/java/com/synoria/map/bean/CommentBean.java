package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The data part of the shop server's answers to cart and order requests; the callers only read the
 * answer's code.
 */
public class CommentBean implements Serializable {
}
