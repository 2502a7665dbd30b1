package com.synoria.shopplatform.bean;
// SKELETON
public class GoodsBean {
}
