/*
 * Loads, downscales and re-encodes images as JPEG files. The ratio methods read only the image
 * bounds first, derive an integer inSampleSize from the longer side against a target size, then
 * decode again at that sample size; compressAndGenImage lowers JPEG quality in steps until a
 * kilobyte limit is met. The path-based variants decode from a file, write to outPath and can then
 * delete the source.
 */
package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.albetor.ndk.common.io.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory
{
  /**
   * Decodes at full resolution in RGB_565, which takes 2 bytes per pixel instead of 4 and has no
   * alpha.
   */
  public Bitmap getBitmap(String pathName)
  {
	  BitmapFactory.Options opts = new BitmapFactory.Options();
	  opts.inJustDecodeBounds = false;
	  opts.inPurgeable = true;
	  opts.inInputShareable = true;
	  opts.inSampleSize = 1;
	  opts.inPreferredConfig = Bitmap.Config.RGB_565;
	  return BitmapFactory.decodeFile(pathName,opts);
  }
  /**
   * The finally block closes the stream even when compress throws.
   */
  public void storeImage(Bitmap image, String pathName) throws FileNotFoundException
  {
	    FileOutputStream fos=new FileOutputStream(pathName);
	    try {
    	    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
	    } finally {
	        IoUtils.closeQuietly(fos);
	    }
  }
  public Bitmap ratio(String pathName, float pixelW, float pixelH) {
      
      BitmapFactory.Options newOpts = new BitmapFactory.Options();  
      // With inJustDecodeBounds set, this decode loads no pixels and only fills outWidth and
      // outHeight.
      newOpts.inJustDecodeBounds = true;  
      newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap bitmap = BitmapFactory.decodeFile(pathName,newOpts);
      newOpts.inJustDecodeBounds = false;  
      int w = newOpts.outWidth;  
      int h = newOpts.outHeight;
      int be = 1;
      // The longer side is divided by its target and truncated. Example: 4000x3000 with pixelW 800
      // gives 5; 600x900 with pixelH 1000 stays 1.
      if (w >= h && w > pixelW) {
          be = (int) (newOpts.outWidth / pixelW);
      } else if (w < h && h > pixelH) {
          be = (int) (newOpts.outHeight / pixelH);
      }
      if (be <= 0)
          be = 1;  
          newOpts.inSampleSize = be;
          bitmap = BitmapFactory.decodeFile(pathName,newOpts);
          return bitmap;
  }
  public Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.JPEG, 100, os);
	  // Re-encodes at quality 50 when the quality-100 JPEG exceeds 1024 KB.
	  if( os.toByteArray().length / 1024>1024) {
          os.reset();
          image.compress(Bitmap.CompressFormat.JPEG,50, os);
	   }
      ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
      BitmapFactory.Options newOpts = new BitmapFactory.Options();
      newOpts.inJustDecodeBounds = true;
      newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
      newOpts.inJustDecodeBounds = false;  
      int w = newOpts.outWidth;  
      int h = newOpts.outHeight;
      int be = 1;
      if (w >= h && w > pixelW) {
          be = (int) (newOpts.outWidth / pixelW);
      } else if (w < h && h > pixelH) {
          be = (int) (newOpts.outHeight / pixelH);
      }
      if (be <= 0)
          be = 1;  
      newOpts.inSampleSize = be;
      is = new ByteArrayInputStream(os.toByteArray());
      bitmap = BitmapFactory.decodeStream(is, null, newOpts);
      return bitmap;
  }
  public void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      int options = 100;
      image.compress(Bitmap.CompressFormat.JPEG, options, os);
      // Example: maxSize 100 and a 350 KB first encode retries at quality 90, 80 and so on; at
      // quality 0 the loop stops and writes that result even if it is still too large.
      while (os.toByteArray().length / 1024 > maxSize && options > 0) {
          os.reset();
          options -= 10;
          image.compress(Bitmap.CompressFormat.JPEG, options, os);
      }
      FileOutputStream fos=new FileOutputStream(outPath);
      fos.write(os.toByteArray());
      fos.flush();
      fos.close();
  }
  public void compressAndGenImage(String pathName, String outPath,int maxSize, boolean delOri) throws IOException {
	  Bitmap bitmap = getBitmap(pathName);
	  compressAndGenImage(bitmap, outPath, maxSize);
	  // The source is deleted only after the output was written, since an IOException above leaves
	  // the method first.
	  if(delOri) {
          File file = new File(pathName);
          if(file.exists()) {
              file.delete();
          }
      }
  }
  public void ratioAndGenThumb(Bitmap image, String outPath,float pixelW, float pixelH) throws FileNotFoundException {
	 Bitmap bitmap= ratio(image, pixelW, pixelH);
	 storeImage(bitmap, outPath);
  }
  public void ratioAndGenThumb(String pathName, String outPath,float pixelW, float pixelH, boolean delOri) throws FileNotFoundException {
      Bitmap bitmap= ratio(pathName, pixelW, pixelH);
      storeImage(bitmap, outPath);
      if(delOri) {
          File file = new File(pathName);
          if(file.exists()) {
              file.delete();
          }
      }
  }
}
