package com.synoria.map.MyView;

public class CompletedView {
}
