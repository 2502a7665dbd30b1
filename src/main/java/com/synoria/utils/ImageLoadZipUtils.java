package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Singleton that decodes images from zip archives on a four-thread pool and hands each result back
 * through a handler.
 */
public class ImageLoadZipUtils {

	private static ImageLoadZipUtils mInstance;

	private ExecutorService mThreadPool;

	private volatile Semaphore mSemaphore = new Semaphore(0);

	private volatile Semaphore mPoolSemaphore;

	private Handler mHandler;

	private Handler mListHandler;

	private Thread mPoolThread;

	private Handler mPoolThreadHander;


	/**
	 * Lazily creates the shared instance on first use.
	 */
	public static ImageLoadZipUtils getInstance() {
		if (mInstance == null) {
			synchronized (ImageLoadZipUtils.class) {
				if (mInstance == null) {
					mInstance = new ImageLoadZipUtils();
				}
			}
		}
		return mInstance;
	}


	/**
	 * The pool is created on first use and reused afterwards. At most four decodes run at once.
	 */
	public ExecutorService getThreadPool() {
		if (mThreadPool == null) {

			synchronized (ExecutorService.class) {
				if (mThreadPool == null) {

					mThreadPool = Executors.newFixedThreadPool(4);
				}
			}
		}
		return mThreadPool;
	}

	public void loadImage(final ImageView imageView, final String path, final int position, final int nScreenDensity, final int defaultImgRes) {
	}

	public void loadListImageByPath(ImageView imageView, long nPicId, final String zipPicPath, final int nScreenDensity, final int defaultImgRes) {
		final String picname = Tools.getTourUserPicName((int)nPicId);
		// The tag records which picture this view should show. The handler drops results whose id
		// no longer matches, for views that were reused.
		imageView.setTag(nPicId);
		// mListHandler is used only by this method. The no-argument Handler binds to the calling
		// thread's Looper, so the first call must come from the UI thread. Each message carries
		// its own default resource in arg1.
		if (mListHandler == null) {
			mListHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
					ImageView tagImgView = holder.imageView;
					Bitmap resultBmp = holder.bitmap;
					int resultPostion = holder.picId;
					// the tag holds the pic id set above, so only a view still showing that id is updated
					if(tagImgView != null && tagImgView.getTag() instanceof Number
							&& ((Number) tagImgView.getTag()).intValue() == resultPostion)
					{
						if (resultBmp != null) {
							tagImgView.setImageBitmap(resultBmp);
						} else {
							tagImgView.setImageResource(msg.arg1);
						}
					}
					
				}
			};
		}

		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ImgBeanHolder holder = new ImgBeanHolder();
				Bitmap bmp = null;
				// A null path returns without posting a message, so the view keeps whatever it
				// showed before.
				if (zipPicPath == null) {
					return;
				}
				ZipEntry zipEntry = null;
				// The cached archive is shared with Tools.getZipPicByZipPath and the other pool
				// threads, so it is opened, read and closed under the same lock.
				synchronized (Tools.class) {
					try {
						// The open ZipFile is cached in Tools' static fields. It is reopened only when
						// the path differs from the last one or nothing is open yet.
						if((Tools.sLastZipPath == null) || !(zipPicPath.equals(Tools.sLastZipPath)) || Tools.lastZipFileFile == null){
							if (Tools.lastZipFileFile != null) {
								try {
									Tools.lastZipFileFile.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								Tools.lastZipFileFile = null;
							}
							try {
								Tools.lastZipFileFile = new ZipFile(zipPicPath);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						Tools.sLastZipPath = zipPicPath;
						// An archive that failed to open ends the task with no message; a missing
						// entry posts a null bitmap so the default is shown.
						if(Tools.lastZipFileFile == null){
							return;
						}
						try{
							zipEntry = Tools.lastZipFileFile.getEntry(picname);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					
						if(zipEntry != null){
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inDensity = nScreenDensity;
							opt.inTargetDensity = opt.inDensity;
							opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
							opt.inPurgeable = true;
							opt.inInputShareable = true;
							InputStream inputStream = Tools.lastZipFileFile.getInputStream(zipEntry);
							bmp = BitmapFactory.decodeStream(inputStream, null, null);
							inputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				holder.bitmap = bmp;
				holder.imageView = imageView;
				// Both this value and the tag are narrowed to int, so the handler's comparison
				// uses the same truncation.
				holder.picId = (int)nPicId;
				Message message = Message.obtain();
				message.obj = holder;
				message.arg1 = defaultImgRes;
				mListHandler.sendMessage(message);
			}
		});
	}

	public void loadImageByPath(final ImageView imageView, final String picname, final String zipPicPath, final int nScreenDensity, final int defaultImgRes) {

		// Here a null bitmap leaves the view unchanged; no default resource is applied.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
					ImageView tagImgView = holder.imageView;
					Bitmap resultBmp = holder.bitmap;
					if (resultBmp != null) {
						
						tagImgView.setImageBitmap(resultBmp);
					} 
					
				}
			};
		}
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ImgBeanHolder holder = new ImgBeanHolder();
				Bitmap bmp = null;
				if (zipPicPath == null) {
					return;
				}
				
				ZipEntry zipEntry = null;

				
				// The cached archive is shared with Tools.getZipPicByZipPath and the other pool
				// threads, so it is opened, read and closed under the same lock.
				synchronized (Tools.class) {
					try {
						if((Tools.sLastZipPath == null) || !(zipPicPath.equals(Tools.sLastZipPath)) || Tools.lastZipFileFile == null){
							if (Tools.lastZipFileFile != null) {
								try {
									Tools.lastZipFileFile.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								Tools.lastZipFileFile = null;
							}
							try {
								Tools.lastZipFileFile = new ZipFile(zipPicPath);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						Tools.sLastZipPath = zipPicPath;
						if(Tools.lastZipFileFile == null){
							return;
						}
						try{
							zipEntry = Tools.lastZipFileFile.getEntry(picname);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// If the exact name is absent, the same name with ".webp" replaced by ".jpg"
						// is tried.
						if(zipEntry ==null){
							try{
								zipEntry = Tools.lastZipFileFile.getEntry(picname.replace(".webp", ".jpg"));
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					
						if(zipEntry == null){
							return;
						}

						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inDensity = nScreenDensity;
						opt.inTargetDensity = opt.inDensity;
						opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						InputStream inputStream = Tools.lastZipFileFile.getInputStream(zipEntry);
						bmp = BitmapFactory.decodeStream(inputStream, null, null);
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				holder.bitmap = bmp;
				holder.imageView = imageView;
				Message message = Message.obtain();
				message.obj = holder;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Carries a decode result from a pool thread to a handler.
	 */
	private class ImgBeanHolder {
		
		Bitmap bitmap;

		ImageView imageView;
		
		int picId;

		int position;
	}

	public enum Type {
		FIFO, LIFO
	}
}
