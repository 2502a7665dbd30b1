package com.synoria.shopplatform.base.util;
// SKELETON
public class StatusUtils {
}
