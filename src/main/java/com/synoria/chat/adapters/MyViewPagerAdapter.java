package com.synoria.chat.adapters;

public class MyViewPagerAdapter {
}
