package com.synoria.map.adapters;

public class ViatorLangServiceAdapter {
}
