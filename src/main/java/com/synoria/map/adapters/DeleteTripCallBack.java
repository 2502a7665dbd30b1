package com.synoria.map.adapters;

public interface DeleteTripCallBack {
}
