package com.synoria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file, named by the subclass. The file is opened on first
 * use through getAppContext(), so a subclass may be built before the application is ready.
 */
public abstract class PreferenceUtil {

    private final String spName;
    private SharedPreferences sp;

    public PreferenceUtil(String spName) {
        this.spName = spName;
    }

    protected abstract Context getAppContext();

    private SharedPreferences getSp() {
        if (sp == null) {
            sp = getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * A fresh editor for batching several keys; nothing is saved until the caller commits it.
     */
    public SharedPreferences.Editor edit() {
        return getSp().edit();
    }

    public void putBool(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public boolean getBool(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public void putFlost(String key, float value) {
        getSp().edit().putFloat(key, value).commit();
    }

    public float getFlost(String key, float defValue) {
        return getSp().getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    /** Removes the key and its value. */
    public void delete(String key) {
        getSp().edit().remove(key).commit();
    }
}
