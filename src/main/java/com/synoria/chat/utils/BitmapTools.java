package com.synoria.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the chat and of the header photo: video thumbnails, compressing a picture
 * to a size, turning a camera photo upright.
 */
public class BitmapTools {

	/**
	 * A frame of the video; kind is a MediaStore thumbnail kind (1 MINI_KIND, 2 FULL_SCREEN_KIND).
	 * Null when the video cannot be read.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		if (videoPath == null) {
			return null;
		}
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	/**
	 * Writes the bitmap to path as a JPEG of at most maxKb kilobytes, lowering the quality step by
	 * step (never below 10). Returns false when there is no bitmap or the file cannot be written.
	 */
	public static boolean compressBitmap2File(Bitmap bitmap, String path, int maxKb) {
		if (bitmap == null || path == null) {
			return false;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bytes.writeTo(out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns the photo at path upright as its EXIF orientation says and writes it back in place;
	 * a photo that is upright already, or cannot be read, is left as it is.
	 */
	public static void adjustPhoto(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (degree == 0) {
			return;
		}
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			rotated.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rotated != source) {
				rotated.recycle();
			}
			source.recycle();
		}
	}
}
