package com.synoria.shopplatform.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file whose entries are declared once as typed values (value(...)), then read
 * with get and written with put. The file is opened on first use, so the entries can be declared
 * before init gives the application context.
 */
public class PreferenceFile {
    private static Context appContext;

    private final String name;
    private final int mode;
    private SharedPreferences prefs;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public PreferenceFile(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            if (appContext == null) {
                throw new IllegalStateException("PreferenceFile.init was not called");
            }
            prefs = appContext.getSharedPreferences(name, mode);
        }
        return prefs;
    }

    public SharedPreference<String> value(String key, String defValue) {
        return new SharedPreference<String>(key, defValue) {
            @Override
            public String get() {
                return prefs().getString(key, defValue);
            }

            @Override
            public void put(String value) {
                prefs().edit().putString(key, value).apply();
            }
        };
    }

    public SharedPreference<Boolean> value(String key, Boolean defValue) {
        return new SharedPreference<Boolean>(key, defValue) {
            @Override
            public Boolean get() {
                SharedPreferences p = prefs();
                return p.contains(key) ? Boolean.valueOf(p.getBoolean(key, false)) : defValue;
            }

            @Override
            public void put(Boolean value) {
                if (value == null) {
                    prefs().edit().remove(key).apply();
                } else {
                    prefs().edit().putBoolean(key, value).apply();
                }
            }
        };
    }

    /** One entry of the file: its key and the value returned while nothing is stored. */
    public abstract static class SharedPreference<T> {
        protected final String key;
        protected final T defValue;

        SharedPreference(String key, T defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public abstract T get();

        public abstract void put(T value);
    }
}
