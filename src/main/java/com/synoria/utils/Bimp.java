/*
 * Holds shared state for picking images and videos, plus helpers that load a picture from a file
 * path or delete the files behind chosen items. The two ImageItem lists and the count limits are
 * public static and not final, so every caller reads and changes the same values. The first
 * revitionImageSize decodes a file twice: once for its size only, then again at a power-of-two
 * sample size, and then rotates the result. includeVideoCount and delSelectFile each walk an item
 * list; the first counts videos and the second deletes each item's files.
 */
package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.synoria.im.tablebean.ImChatBackgroundBean;
import com.synoria.map.bean.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {

    public static ArrayList<ImageItem> albumSelectBitmap=new ArrayList<ImageItem>();
    public static ArrayList<ImageItem> tempSelectBitmap=new ArrayList<ImageItem>(); 
    public static boolean isNewImageTextView = false;
    public static int max=0;
    public static ImChatBackgroundBean imChatBackgroundBean;
    public static int MAX_PHOTO_COUNT=10;
    public static int MAX_VIDEO_COUNT=3;
    public static int CAN_ADD_MAX_COUNT=4;//可以添加的最大数量
    
    /**
     * Returns null when no file exists at path. The first decode reads only the size. The loop
     * then finds the smallest shift i that brings both sides to 2000 pixels or less. For example,
     * 4500x3000 gives 2250x1500 at i=1, which is still too wide, so i becomes 2 and inSampleSize
     * is 4.
     */
    static public Bitmap revitionImageSize(String path) throws IOException {
    	Bitmap b = null;
    	int MAX_SIZE = 2000;
        File file=new File(path);
        if(file.exists()){
        	BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        	BitmapFactory.Options options=new BitmapFactory.Options();
        	options.inJustDecodeBounds=true;
        	b=null;
        	BitmapFactory.decodeStream(in, null, options);
        	in.close();

        	int i=0;
        	while(true){ 
        		if((options.outWidth>>i<=MAX_SIZE) 
        				&& (options.outHeight >>i<=MAX_SIZE)){ 
        			break; 
        		} 
        		i+=1; 
        	} 
        	in = new BufferedInputStream(new FileInputStream(new File(path)));
        	options.inSampleSize=(int) Math.pow(2.0D, i);
        	options.inJustDecodeBounds=false;
        	b=BitmapFactory.decodeStream(in, null, options);
        	in.close();
        	// The decoded bitmap is turned by the angle that BitmapUtils.getBitmapDegree reports
        	// for the same path.
        	final Bitmap auxRotatedBitmap=BitmapUtils.rotateBitmapByDegree(b,BitmapUtils.getBitmapDegree(path));
        	b=auxRotatedBitmap;
        	return b; 
        }
        return b;
    }
    static public Bitmap revitionImageSize(String path,int targetDensity) throws IOException {
    	Bitmap b = null;    	
        File file=new File(path);
        if(file.exists()){
        	BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        	BitmapFactory.Options options=new BitmapFactory.Options();
        	// Giving inDensity and inTargetDensity the same value leaves the pixel size unscaled,
        	// and no sample size is set, so the whole image is decoded at full size in ARGB_8888.
        	options.inDensity = targetDensity ;
        	options.inTargetDensity = options.inDensity;
        	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	options.inPurgeable = true;
        	options.inInputShareable = true;
        	b=BitmapFactory.decodeStream(in, null, options);
        	in.close();
        	return b; 
        }
        return b;
    }
    /**
     * Every item is visited. A video loses its thumbnail file when that path is not empty, and its
     * zip path only under the rule below. Any other item loses its zip path when that path is not
     * empty.
     */
    public static void delSelectFile(List<ImageItem>  items){
    	for (int i = 0; i < items.size(); i++) {
			ImageItem bitmapUri = items.get(i);
			if (bitmapUri.isVideo()) {
				if(!TextUtils.isEmpty(bitmapUri.getVideoThumbPath())){
					FileUtils.delFile(bitmapUri.getVideoThumbPath());
				}
				// A video's zip path is deleted only when it contains "com.synoria". Other paths
				// are left on disk.
				if (bitmapUri.getZipPath() != null && bitmapUri.getZipPath().contains("com.synoria")) {
					FileUtils.delFile(bitmapUri.getZipPath());// 删除文件的时候删除 原视频
				}

			} else {
				if(!TextUtils.isEmpty(bitmapUri.getZipPath())){
					FileUtils.delFile(bitmapUri.getZipPath());
				}

			}
		}
        
    }
    public static int  includeVideoCount(List<ImageItem> tempSelectBitmap){
    	int count=0;
    	// A null or empty list counts as zero videos.
    	if(tempSelectBitmap==null||tempSelectBitmap.size()==0)
    		return count;
		for (int i = 0; i < tempSelectBitmap.size(); i++) {
			if (tempSelectBitmap.get(i).isVideo()) {
				count++;
			}
		}
	
    	return count;
    }

}
