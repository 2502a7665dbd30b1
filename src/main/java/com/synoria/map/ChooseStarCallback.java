package com.synoria.map;

public interface ChooseStarCallback {
}
