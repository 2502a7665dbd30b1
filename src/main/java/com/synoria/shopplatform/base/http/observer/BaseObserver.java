package com.synoria.shopplatform.base.http.observer;
// SKELETON
public class BaseObserver {
}
