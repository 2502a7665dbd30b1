package com.albetor.sdk.reflect;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible encoding of the SDK's stored values: the UTF-8 bytes are XORed with the bytes of the
 * key (repeated over the value) and written as Base64. A value encoded with a key decodes with the
 * same key; an empty key leaves only the Base64 step.
 */
public final class ValueCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ValueCodec() {
    }

    /**
     * Returns null for a null value.
     */
    public static String encode(String value, String key) {
        if (value == null) {
            return null;
        }
        byte[] data = mix(value.getBytes(UTF8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Returns null for a null value or text that is not Base64.
     */
    public static String decode(String encoded, String key) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(mix(data, key), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] mix(byte[] data, String key) {
        if (TextUtils.isEmpty(key)) {
            return data;
        }
        byte[] k = key.getBytes(UTF8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
