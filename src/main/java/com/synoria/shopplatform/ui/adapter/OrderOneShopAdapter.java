package com.synoria.shopplatform.ui.adapter;
// SKELETON
public class OrderOneShopAdapter {
}
