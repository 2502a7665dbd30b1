package com.synoria.map.adapters;

public class ArrayWheelAdapter<T> {
}
