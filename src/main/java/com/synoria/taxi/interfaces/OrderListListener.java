package com.synoria.taxi.interfaces;
// SKELETON
public interface OrderListListener {
}
