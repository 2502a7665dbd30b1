package com.synoria.shopplatform.ui.favorite.adapter;
// SKELETON
public class LikeCommodityAdapter {
}
