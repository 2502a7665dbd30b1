package com.synoria.shopplatform.base.util;
// SKELETON
public class PreferenceFile {
    public static class SharedPreference {}
}
