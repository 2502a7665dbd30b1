package com.synoria.shopping;
// SKELETON
public class ShoppingBean {
}
