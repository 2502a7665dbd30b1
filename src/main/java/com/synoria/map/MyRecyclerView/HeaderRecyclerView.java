package com.synoria.map.MyRecyclerView;

public class HeaderRecyclerView {
}
