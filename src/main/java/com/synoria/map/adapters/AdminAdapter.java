package com.synoria.map.adapters;

public class AdminAdapter {
}
