package com.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies the device.
 */
public class AndroidCode {

    /**
     * Android id of a buggy device series, which many devices share.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    /**
     * The device's Android id; a new random id where the device has none (or the shared one).
     * The caller keeps the result, so it stays the same for the installation.
     */
    public static String getDeivceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id) || SHARED_ANDROID_ID.equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
