package com.synoria.map.adapters;

public class BaseListAdapter<T> {
}
