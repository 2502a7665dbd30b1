/*
 * Loads bitmaps from the app's testimages asset folder and keeps decoded ones in an in-memory LRU
 * cache keyed by file name. loadImage checks the cache and, on a miss, decodes the asset on the
 * calling thread. ImageLoaderTask does the same decode on a background thread and also fills the
 * cache.
 */
package com.synoria.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.synoria.utils.Debuglog;

import java.io.IOException;
import java.io.InputStream;

public class AsyncImageLoader {

	/**
	 * Budget in bytes (5,242,880), because sizeOf reports each bitmap's byte count; about five
	 * 500×500 ARGB_8888 bitmaps of 1,000,000 bytes each fit before the least recently used one is
	 * evicted.
	 */
	static final int MEM_CACHE_DEFAULT_SIZE=5*1024*1024;//5M
	private LruCache<String,Bitmap> memCache;
	private Context context;

	public AsyncImageLoader(Context context){
		this.context=context;
		initMemCache();
	}

	/**
	 * 初始化内存缓存
	 * 系统提供一个LruCache对象用于图片内存缓存的管理
	 */
	private void initMemCache(){
		memCache=new LruCache<String, Bitmap>(MEM_CACHE_DEFAULT_SIZE){

			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

		};
	}

	/**
	 * 从内存缓存中査找图片位图
	 * @param fileName 图片文件名称
	 * @return 图片位图，如果缓存中没有该缓存，则返回null
	 */
	public Bitmap getBitmapFromMem(String fileName){
		return memCache.get(fileName);
	}

	/**
	 * 放入到内存中
	 * @param fileName
	 * @param bitmap
	 */
	public void putBitmapToMem(String fileName, Bitmap bitmap){
		memCache.put(fileName, bitmap);
	}

	/**
	 * 加载图片
	 * @param fileName 图片文件名称
	 */
	public Bitmap loadImage(String fileName){
		Bitmap bitmap=getBitmapFromMem(fileName);
		if(bitmap==null){
			AssetManager manager=context.getResources().getAssets();
			try {
				InputStream inputStream= manager.open("testimages/"+fileName);
				bitmap= BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				putBitmapToMem(fileName, bitmap);
			} catch (IOException e) {
				// On an IO failure the error is only printed and null is returned.
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	public void showLog(String msg){
		Debuglog.d("**", "-->"+msg);
	}



	class ImageLoaderTask extends AsyncTask<String, Integer, Bitmap>{
		private AssetManager manager;
		private String fileName;
		private ImageView imageView;
		private Context context;

		public ImageLoaderTask(AssetManager manager, ImageView imageView, String fileName){
			this.manager=manager;
			this.fileName=fileName;
			this.imageView=imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The file name passed to execute is the one loaded and cached, while onPostExecute
			// compares the tag with the constructor's name, so both must be the same.
			String fileName=params[0];
			Bitmap bitmap=null;
			try {
				InputStream inputStream=manager.open("testimages/"+fileName);
				bitmap= BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				//	加载图片后放入内存缓存中
				putBitmapToMem(fileName, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The ImageView must carry a tag; the bitmap is applied only when that tag still names
			// this file, so a view reused for another image keeps its newer picture.
			if(imageView.getTag().equals(fileName)){
				imageView.setImageBitmap(result);
			}
		}

	}
}
