package com.synoria.shopplatform.base.http;
// SKELETON
public class HttpUtil {
}
