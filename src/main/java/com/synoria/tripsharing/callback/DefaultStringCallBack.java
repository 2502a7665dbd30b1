package com.synoria.tripsharing.callback;
// SKELETON
public class DefaultStringCallBack {
}
