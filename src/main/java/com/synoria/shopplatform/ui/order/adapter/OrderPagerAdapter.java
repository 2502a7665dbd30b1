package com.synoria.shopplatform.ui.order.adapter;
// SKELETON
public class OrderPagerAdapter {
}
