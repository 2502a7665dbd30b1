/*
 * Persists crash records in a private SharedPreferences file, one string entry per crash under the
 * record's key, so saving a record with an existing key replaces the old entry. save writes the
 * entry and may raise a pending-upload flag in ClientConfig. loadAll deserializes every stored
 * entry, and remove deletes one entry. Writes use commit while holding this instance's monitor,
 * which is not shared with other CrashStore instances.
 */
package com.albetor.sdk.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CrashStore {
    private static final String PREFS_NAME = "WSPXCrashPreference";
    private static final String logTag = DeviceInfo.resolveLogTag("");
    private final Context context;

    public CrashStore(Context context) {
        this.context = context;
    }

    public final void save(CrashInfo crashInfo) {
        synchronized (this) {
            // commit writes synchronously, so the entry is stored before the upload flag is set
            // below.
            SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            preferenceEditor.putString(crashInfo.key, crashInfo.serialize());
            preferenceEditor.commit();
        }
        // A crash that should go out at once and is neither sent nor ignored is flagged for upload.
        if (crashInfo.uploadNow && !crashInfo.isSent && !crashInfo.isIgnored) {
            ClientConfig.getInstance(context).setCrashUploadPending(true);
        }
    }

    public final List<CrashInfo> loadAll() {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all;
        synchronized (this) {
            // Taking the snapshot under the lock keeps it from interleaving with this instance's
            // writes.
            all = preference.getAll();
        }
        List<CrashInfo> crashInfos = new ArrayList<CrashInfo>();
        for (Object serialized : all.values()) {
            // Only String values count as crashes. Any other type is skipped without logging.
            if (serialized instanceof String) {
                try {
                    crashInfos.add(CrashInfo.deserialize((String) serialized));
                } catch (Exception e) {
                    // An unreadable entry is logged and skipped, but it stays stored.
                    DeviceInfo.errorWithThrowable(logTag, "Exception encountered while deserializing crash", e);
                }
            }
        }
        return crashInfos;
    }

    private int count() {
        // Counts every entry in the file, including ones loadAll would skip.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().size();
    }

    private void clearAll() {
        synchronized (this) {
            SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            preferenceEditor.clear();
            preferenceEditor.commit();
        }
    }

    public final void remove(CrashInfo crashInfo) {
        synchronized (this) {
            SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Removing a key that is not stored leaves the file unchanged.
            preferenceEditor.remove(crashInfo.key);
            preferenceEditor.commit();
        }
    }
}
