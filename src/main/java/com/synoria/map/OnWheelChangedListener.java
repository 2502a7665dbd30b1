package com.synoria.map;

public interface OnWheelChangedListener {
}
