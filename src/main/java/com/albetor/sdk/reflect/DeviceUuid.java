/*
 * Keeps one identifier per app install in two JSON files named uuid.cfg. One file sits in a
 * primary storage directory chosen by API level and the other in the app's internal files
 * directory. initialize builds a single shared instance, writes a new or configured value when
 * needed, then reads it back into a cache. getUuid serves that cache and falls back to a disk
 * read. Reads prefer the primary file and copy whatever they find into the other location, so the
 * two copies converge. Failed reads and writes are logged and swallowed, and the string "unknown"
 * stands in when no value can be found.
 */
package com.albetor.sdk.reflect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class DeviceUuid {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String FILE_NAME = "uuid.cfg";
    private static final String KEY_UUID = "uuid";
    private static final String UNKNOWN_UUID = "unknown";
    /**
     * Set once by initialize and shared by every static call; while it is null, getUuid returns
     * "unknown".
     */
    private static DeviceUuid instance;

    private Context context;
    /**
     * Value passed to the first initialize call. When non-empty it replaces random generation and
     * is rewritten to disk on every initialize.
     */
    private String configuredUuid;
    private String primaryDir;
    private String fallbackDir;
    private String primaryFile;
    private String fallbackFile;
    /**
     * Result of the loadUuid run by initialize. getUuid returns it whenever it is non-empty,
     * including the literal "unknown".
     */
    private String cachedUuid;

    private DeviceUuid(Context context, String configuredUuid) {
        this.context = context;
        this.configuredUuid = configuredUuid;

        // Above API 28 the primary directory comes from DeviceInfo2's scoped storage helper. At 28
        // or below it is a com.maa.sdk subfolder of the legacy storage directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            primaryDir = DeviceInfo2.getScopedStorageDir(context);
        } else {
            primaryDir = DeviceInfo2.getLegacyStorageDir(context) + File.separator + "com.maa.sdk";
        }
        // Internal files directory, used as the second copy location; persistUuid writes it on
        // every call.
        fallbackDir = context.getFilesDir().getAbsolutePath();
        primaryFile = primaryDir + File.separator + FILE_NAME;
        fallbackFile = fallbackDir + File.separator + FILE_NAME;
    }

    private static DeviceUuid getInstance() {
        return instance;
    }

    /**
     * Double-checked locking creates the instance at most once, from the application context, and
     * registers lifecycle callbacks only on that first creation. Later calls ignore their uuid
     * argument but still run the persist-and-load steps below.
     */
    public static DeviceUuid initialize(Context context, String uuid) {
        if (instance == null) {
            synchronized (DeviceUuid.class) {
                if (instance == null) {
                    DeviceUuid deviceUuid = (new DeviceUuid.Builder(context.getApplicationContext(), uuid)).build();
                    // The cast on the next line requires the application context to be an
                    // android.app.Application.
                    instance = deviceUuid;
                    ((android.app.Application) deviceUuid.context).registerActivityLifecycleCallbacks(new LifecycleCallbacks(deviceUuid.context));
                }
            }
        }
        DeviceUuid oldUuit = instance;
        boolean isFilesExists = new File(oldUuit.primaryDir, FILE_NAME).exists() || new File(oldUuit.fallbackDir, FILE_NAME).exists();
        // && binds tighter than ||, so a fresh value is written when neither file exists or both
        // read back null or empty. Otherwise a non-empty configured value is written over the
        // stored one, so a configured uuid always replaces what is on disk.
        if (!isFilesExists || TextUtils.isEmpty(readUuidFile(oldUuit.primaryDir, FILE_NAME)) && TextUtils.isEmpty(readUuidFile(oldUuit.fallbackDir, FILE_NAME))) {
            instance.persistUuid();
        } else if (!TextUtils.isEmpty(instance.configuredUuid)) {
            instance.persistUuid();
        }
        DeviceUuid deviceUuid = instance;
        // Reads back through loadUuid, so the cache reflects what is on disk rather than what was
        // just generated; if every write failed this yields "unknown".
        deviceUuid.cachedUuid = deviceUuid.loadUuid();
        return instance;
    }

    private static void setInstance(DeviceUuid instance) {
        DeviceUuid.instance = instance;
        instance.registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks() {
        ((android.app.Application) this.context).registerActivityLifecycleCallbacks(new LifecycleCallbacks(this.context));
    }

    private boolean isUuidMissing() {
        File primary = new File(this.primaryDir, FILE_NAME);
        File fallback = new File(this.fallbackDir, FILE_NAME);
        if (!primary.exists() && !fallback.exists()) {
            return true;
        } else {
            return TextUtils.isEmpty(readUuidFile(this.primaryDir, FILE_NAME)) && TextUtils.isEmpty(readUuidFile(this.fallbackDir, FILE_NAME));
        }

    }

    private String generateUuid() {
        // Priority is the configured value, then a random UUID. At API 28 or below the random UUID
        // is passed through DeviceInfo2.applyContextSalt before use.
        if (!TextUtils.isEmpty(this.configuredUuid)) {
            return this.configuredUuid;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return java.util.UUID.randomUUID().toString();
        }
        return DeviceInfo2.applyContextSalt(this.context, java.util.UUID.randomUUID().toString());
    }

    private static void writeUuidFile(String path, String uuid) {
        FileOutputStream fileOutputStream = null;
        try {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_UUID, uuid);
                String jsonObjectString = jsonObject.toString();

                // append=false truncates the file, so each write replaces it with a single
                // {"uuid": ...} object.
                fileOutputStream = new FileOutputStream(path, false);
                fileOutputStream.write(jsonObjectString.getBytes());
                fileOutputStream.flush();

            } catch (Exception e) {
                // Failures are only logged and callers get no signal; loadUuid's read-back decides
                // what value is used.
                DeviceInfo.errorWithThrowable(TAG, "Failed to store UUID : ", e);
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {

                }
            }
        }

    }

    private static String readUuidFile(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        // A missing file returns null, the same as a read or parse failure, so callers treat both
        // as no value.
        if (!file.exists()) {
            DeviceInfo.info(TAG, "Read UUID failed ");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = (new FileInputStream(file));
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            String jsonData = new String(bytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonData);

            // A file that parses as JSON but lacks the uuid key yields "unknown" rather than null,
            // and callers count that as a stored value.
            return jsonObject.optString(KEY_UUID, "unknown");
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(TAG, "Failed to read UUID : ", e);
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    DeviceInfo.errorThrowable(TAG, e);
                }
            }
        }

    }

    private void persistUuid() {
        String generatedUuid = this.generateUuid();
        // The primary directory is not created here; if it is absent, only the internal copy is
        // written.
        if (fileExists(this.primaryDir)) {
            writeUuidFile(this.primaryFile, generatedUuid);
        }

        writeUuidFile(this.fallbackFile, generatedUuid);
    }

    private String loadUuid() {
        // Prefers the primary copy and mirrors it into the internal file. For example, if primary
        // holds A and internal holds B, the result is A and both files end up holding A.
        String primary = readUuidFile(this.primaryDir, FILE_NAME);
        if (primary != null) {
            writeUuidFile(this.fallbackFile, primary);
            return primary;
        } else {
            String fallback = readUuidFile(this.fallbackDir, FILE_NAME);
            if (fallback != null) {
                // If only the internal copy can be read, it is mirrored back to primary, provided
                // that directory exists.
                if (fileExists(this.primaryDir)) {
                    writeUuidFile(this.primaryFile, fallback);
                }

                return fallback;
            } else {
                return UNKNOWN_UUID;
            }
        }
    }

    public static String getUuid() {
        DeviceUuid uuid = getInstance();
        if (uuid != null) {
            // The cached value is used when set; otherwise each call re-reads disk, which also
            // rewrites the mirror copy.
            if (!TextUtils.isEmpty(uuid.cachedUuid)) {
                return uuid.cachedUuid;
            } else {
                return uuid.loadUuid();
            }
        } else {
            return UNKNOWN_UUID;
        }
    }

    private static boolean fileExists(String path) {
        return (new File(path)).exists();
    }


    public static final class Builder {
        private Context context;
        private String configuredUuid;

        public Builder(Context context, String configuredUuid) {
            // A null context fails fast; a null or empty uuid is allowed and means a generated
            // value will be used.
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            } else {
                this.context = context;
                this.configuredUuid = configuredUuid;
            }
        }

        public final DeviceUuid build() {
            return new DeviceUuid(this.context, this.configuredUuid);
        }
    }
}
