package com.synoria.shopplatform.httptool.retrofit.result;
// SKELETON
public class BaseResultEntity {
}
