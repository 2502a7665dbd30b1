package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.synoria.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers of the chat screens: the chat cache folders, the thumbnails of recorded videos and
 * the clearing of the chat background folder.
 */
public class FileUtil {

	/**
	 * The chat cache folder named dirName (external cache, or internal cache when no storage is
	 * mounted), created if needed, with a trailing separator.
	 */
	public static String getChatCachePath(Context context, String dirName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The type of a file from its name: the extension in lower case ("mp4", "jpg"), "" when the
	 * name has none.
	 */
	public static String getFileType(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * A frame of the video scaled to width x height; kind is a MediaStore thumbnail kind. Null when
	 * the video cannot be read.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		return FileUtils.getVideoThumbnail(videoPath, width, height, kind);
	}

	/**
	 * Writes the bitmap as a JPEG named name + ".jpg" into the chat cache folder "chat" and returns
	 * its path.
	 */
	public static String saveMyBitmap(String name, Bitmap bitmap, Context context) throws IOException {
		File file = new File(getChatCachePath(context, "chat"), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Deletes everything inside the folder (the folder itself stays); a plain file is deleted.
	 */
	public static void deleteAllFiles(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		if (root.isFile()) {
			root.delete();
			return;
		}
		File[] files = root.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllFiles(file);
			}
			file.delete();
		}
	}
}
