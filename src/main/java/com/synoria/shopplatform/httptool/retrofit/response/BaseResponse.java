package com.synoria.shopplatform.httptool.retrofit.response;
// SKELETON
public class BaseResponse {
}
