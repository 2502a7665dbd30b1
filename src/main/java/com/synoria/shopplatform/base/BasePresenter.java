package com.synoria.shopplatform.base;
// SKELETON
public class BasePresenter {
}
