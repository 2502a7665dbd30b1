package com.synoria.shopplatform.base.manager;
// SKELETON
public class ActivityManager {
}
