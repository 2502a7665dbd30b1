/*
 * Wraps one app-private SharedPreferences file, the same one for every subclass instance, with
 * typed getters and setters. Each put opens its own editor and commits synchronously, so the value
 * is written before the call returns. edit() hands out a raw editor for batching several writes,
 * which the caller must then commit or apply. Getters return the given default when the key is
 * absent.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceUtil {
    private static final String SP_NAME = "com.synoria";
    private SharedPreferences sp = null;

    public PreferenceUtil(final Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor edit() {
        return sp.edit();
    }


    /**
     * Reading a key as a different type than it was stored with makes SharedPreferences throw
     * ClassCastException.
     */
    public void putBool(final String key, final boolean value) {
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public boolean getBool(final String key, final boolean defValue) {
        return sp.getBoolean(key, defValue);
    }


    public void putInt(final String key, final int value) {
        SharedPreferences.Editor e = sp.edit();
        e.putInt(key, value);
        e.commit();
    }

    public int getInt(final String key, final int defValue) {
        return sp.getInt(key, defValue);
    }


    public void putLong(final String key, final long value) {
        SharedPreferences.Editor e = sp.edit();
        e.putLong(key, value);
        e.commit();
    }

    public long getLong(final String key, final long defValue) {
        return sp.getLong(key, defValue);
    }


    public void putString(final String key, final String value) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        e.commit();
    }

    public String getString(final String key, final String defValue) {
        return sp.getString(key, defValue);
    }
}
