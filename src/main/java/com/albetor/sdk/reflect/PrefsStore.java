/*
 * Wraps one private SharedPreferences file whose values pass through ValueCodec with the
 * instance's codec key. Typed puts turn the value into text and store it through putSecureString.
 * Typed gets read through readValue, which decodes, and then parse the result, falling back to the
 * default when the entry is missing, empty or unparsable. All writes share one Editor and commit
 * synchronously while holding the lock.
 */
package com.albetor.sdk.reflect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class PrefsStore {
    private final SharedPreferences prefs;
    /**
     * One Editor is created up front and reused by every write. The lock keeps one caller's
     * put-and-commit from interleaving with another's.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Codec key passed to ValueCodec on every encode and decode. It is separate from the
     * preference keys that each method receives.
     */
    private final String key;
    private final Lock lock;

    public PrefsStore(final Context context, final String prefsName, final String key) {
        this.lock = new ReentrantLock();
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.key = key;
    }

    public final String getString(final String key, final String defaultValue) {
        // Missing, empty or decoded-to-empty entries all return defaultValue.
        final String value = this.readValue(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = this.readValue(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // parseBoolean yields true only for "true" in any letter case. Any other stored text gives
        // false, not the default.
        return Boolean.parseBoolean(value);
    }

    public final int getInt(final String key, final int defaultValue) {
        try {
            // A missing entry makes readValue return null, and parseInt(null) throws
            // NumberFormatException, so the default comes back. After putInt(k, 42), this returns
            // 42.
            return Integer.parseInt(this.readValue(key));
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    private float getFloat(final String key, final float defaultValue) {
        try {
            return Float.parseFloat(this.readValue(key));
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unused")
    public final long getLong(final String key, final long defaultValue) {
        try {
            return Long.parseLong(this.readValue(key));
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    private String readValue(final String key) {
        // Absent keys read as "" and become null here, so decodeValue is never called on empty
        // input.
        final String stored = this.prefs.getString(key, "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        return this.decodeValue(stored);
    }

    public final boolean putString(final String key, final String value) {
        this.lock.lock();
        try {
            this.editor.putString(key, value);
            // commit writes synchronously and reports success, which becomes this method's return
            // value.
            return this.editor.commit();
        } finally {
            this.lock.unlock();
        }
    }

    private boolean remove(final String key) {
        this.lock.lock();
        try {
            this.editor.remove(key);
            return this.editor.commit();
        } finally {
            this.lock.unlock();
        }
    }

    public final boolean putSecureString(final String key, final String value) {
        // A null encoding aborts the write and returns false, leaving any previous value in place.
        final String encoded = this.encodeValue(value);
        if (encoded == null) {
            return false;
        }
        return this.putString(key, encoded);
    }

    public final boolean putBoolean(final String key, final boolean value) {
        // Each typed put stores its decimal or true/false text through putSecureString, matching
        // the parsing done by the typed getters.
        return this.putSecureString(key, String.valueOf(value));
    }

    public final boolean putInt(final String key, final int value) {
        return this.putSecureString(key, String.valueOf(value));
    }

    public final boolean putLong(final String key, final long value) {
        return this.putSecureString(key, String.valueOf(value));
    }

    private boolean putFloat(final String key, final float value) {
        return this.putSecureString(key, String.valueOf(value));
    }

    private String encodeValue(final String raw) {
        return ValueCodec.encode(raw, this.key);
    }

    private String decodeValue(final String encoded) {
        return ValueCodec.decode(encoded, this.key);
    }
}
