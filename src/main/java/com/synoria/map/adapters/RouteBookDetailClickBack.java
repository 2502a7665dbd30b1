package com.synoria.map.adapters;

public interface RouteBookDetailClickBack {
}
