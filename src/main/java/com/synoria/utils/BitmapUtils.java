package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.synoria.map.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap work on photos before they are sent or shown: scaling down to a medium size, turning
 * them upright from their EXIF data, and cutting round avatars.
 */
public class BitmapUtils {

	/**
	 * Writes srcPath as a JPEG at dstPath whose longer side is at most targetWidth pixels (smaller
	 * pictures keep their size), turned upright, with the given JPEG quality. Returns false when
	 * the source cannot be decoded or the file cannot be written.
	 */
	public static boolean generateMiddleBmp(String srcPath, String dstPath, double targetWidth, int quality) {
		return generateMiddleBmp(null, srcPath, dstPath, targetWidth, quality);
	}

	/**
	 * As generateMiddleBmp(srcPath, dstPath, targetWidth, quality); the item gets the size of the
	 * written picture.
	 */
	public static boolean generateMiddleBmp(ImageItem imageItem, String srcPath, String dstPath, double targetWidth, int quality) {
		if (srcPath == null || dstPath == null) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		// Decode at the largest power-of-two reduction that still leaves at least targetWidth.
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= targetWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (decodedLonger > targetWidth) {
			float scale = (float) (targetWidth / decodedLonger);
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		bitmap = rotateBitmapByDegree(bitmap, getBitmapDegree(srcPath));

		File dst = new File(dstPath);
		if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			if (ok && imageItem != null) {
				imageItem.setWidth(bitmap.getWidth());
				imageItem.setHeight(bitmap.getHeight());
			}
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			bitmap.recycle();
		}
	}

	/**
	 * Clockwise rotation, 0, 90, 180 or 270, that the photo's EXIF orientation asks for; 0 when the
	 * file has none or cannot be read.
	 */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by degree. The input is recycled when a new bitmap is made; a
	 * null bitmap or a degree of 0 returns the input itself.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated;
		try {
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * A new round bitmap cut from the centre square of the input, as wide as its shorter side.
	 * Null in, null out.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
