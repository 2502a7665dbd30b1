package com.synoria.map.adapters;

public interface ScaleCallBack {
}
