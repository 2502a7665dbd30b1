package com.synoria.views.camera.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers that fetch an image over HTTP, either into a file or as a bitmap scaled down for
 * an ImageView.
 */
public class DownloadImgUtils
{
	/**
	 * download  file according to image url
	 * 
	 * @param imgUrl image url
	 * @param file target file
	 * @return true if the file was written
	 */
	public static boolean downloadImgByUrl(String imgUrl, File file)
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			URL url = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			// The last read can return fewer than 512 bytes, so only len bytes of each read are
			// written.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1)
			{
				fos.write(buf, 0, len);
			}
			fos.flush();
			// The finally block still runs after this return, so both streams are closed on
			// success too.
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Each close has its own try so a failing close of one stream does not skip closing
			// the other.
			try
			{
				if (is != null)
					is.close();
			} catch (IOException e)
			{
			}
			try
			{
				if (fos != null)
					fos.close();
			} catch (IOException e)
			{
			}
		}

		// Reached only when an exception was caught above.
		return false;
	}
	/**
	 * download bitmap according to image url
	 * 
	 * @param urlStr image url
	 * @param imageView view whose size decides the sample size
	 * @return the decoded bitmap, or null on failure
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
		BufferedInputStream bis = null;
		HttpURLConnection conn = null ;
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			bis = new BufferedInputStream(conn.getInputStream());

			// Marks the start so the full decode below can re-read the same stream after the
			// bounds-only pass.
			bis.mark(Integer.MAX_VALUE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With this set, decodeStream only fills outWidth and outHeight and allocates no
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, options);

			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageView);

			// An inSampleSize of 2 decodes every other pixel, so a 2000x1000 image comes out as
			// 1000x500.
			options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
					imageViewSize.width, imageViewSize.height);

			// Must be cleared, or the second decode would again return no bitmap.
			options.inJustDecodeBounds = false;
			bis.reset();
			bitmap = BitmapFactory.decodeStream(bis, null, options);

			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
			}
		}

		return null;
	}
}
