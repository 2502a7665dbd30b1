/*
 * Loads a native library by name, preferring a copy taken from external storage when the app is
 * debuggable. loadNative first asks copyFromSdcard to place lib<name>.so in the app's files
 * directory and loads that exact path with System.load. If the copy fails or no file ends up
 * there, it falls back to System.loadLibrary.
 */
package com.albetor.ndk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class NativeLoader {
	private static final String LOG_TAG = DeviceInfo.resolveLogTag("");

	/**
	 * Always returns true; a load failure surfaces as the error thrown by System.load or
	 * System.loadLibrary. For libName "foo", the file looked for is libfoo.so.
	 */
	public static boolean loadNative(Context context, String libName) {
		String fileName = "lib" + libName + ".so";
		if (copyFromSdcard(context, fileName)) {
			DeviceInfo.infoSecure(LOG_TAG, "copyFromSdcardToFiles success");
			File filesDir = context.getFilesDir();
			if (filesDir != null) {
				File soFile = new File(filesDir, fileName);
				if (soFile.exists()) {
					DeviceInfo.infoSecure(LOG_TAG,
							String.format(Locale.US, "load %s from %s", fileName, soFile.getAbsolutePath()));
					System.load(soFile.getAbsolutePath());
					return true;
				}
			}
		}

		DeviceInfo.infoSecureFormat(LOG_TAG, "load default %s", fileName);
		System.loadLibrary(libName);
		return true;
	}

	private static boolean copyFromSdcard(Context context, String fileName) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			return false;
		}

		File filesFile = new File(filesDir, fileName);
		// An existing copy is deleted before the debuggable check, so non-debuggable builds also
		// clear it; a failed delete makes the method return false.
		if (filesFile.exists() && !filesFile.delete()) {
			DeviceInfo.errorSecureFormat(LOG_TAG, "%s delete failed", fileName);
			return false;
		}

		ApplicationInfo appInfo = context.getApplicationInfo();
		// Only debuggable apps take the library from external storage.
		if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			return false;
		}

		String sdcardpath = DeviceInfo2.getSdcardPath(context);
		if (TextUtils.isEmpty(sdcardpath)) {
			return false;
		}

		File sdcardFile = new File(sdcardpath, fileName);
		if (sdcardFile.exists()) {
			try {
				// True only after a completed copy; an IOException yields false, so loadNative
				// falls back to the packaged library.
				FileUtils2.copyFile(sdcardFile, filesFile);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		return false;
	}
}
