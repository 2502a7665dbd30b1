package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;
import com.synoria.worldlist.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * Loads the pictures of local photos and videos into image views off the main thread, with a
 * memory cache. Views that are recycled meanwhile keep the picture of the item they now show.
 */
public class ImageLoader {

    /** Order in which queued loads run: oldest first, or newest first (what is on screen now). */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService threadPool;
    private final LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<Runnable>();
    private final Semaphore poolSlots;
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        threadPool = Executors.newFixedThreadPool(threadCount);
        poolSlots = new Semaphore(threadCount);
    }

    /** The shared loader; a new one runs one worker, newest request first. */
    public static ImageLoader getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /** The shared loader; the arguments only apply when it is created by this call. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(Math.max(1, threadCount), type);
        }
        return instance;
    }

    /**
     * Shows the item's picture: the video thumbnail or a frame of the video for videos, the photo
     * itself otherwise, decoded near the view's size.
     */
    public void loadImage(final ImageItem item, final ImageView imageView) {
        if (item == null || imageView == null) {
            return;
        }
        final boolean videoFrame = item.isVideo() && TextUtils.isEmpty(item.getVideoThumbPath());
        final String path = item.isVideo() && !videoFrame ? item.getVideoThumbPath() : item.getSourcePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        imageView.setTag(R.id.image_loader_path, path);
        Bitmap cached = memoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : reqWidth;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = videoFrame ? ThumbnailUtils.createVideoThumbnail(path, 1)
                        : decodeSampled(path, reqWidth, reqHeight);
                if (bitmap != null) {
                    memoryCache.put(path, bitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag(R.id.image_loader_path))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        };
        taskQueue.add(task);
        schedule();
    }

    /** Starts queued tasks while a worker is free, taking them in the loader's order. */
    private void schedule() {
        while (poolSlots.tryAcquire()) {
            final Runnable task = type == Type.LIFO ? taskQueue.pollLast() : taskQueue.pollFirst();
            if (task == null) {
                poolSlots.release();
                if (taskQueue.isEmpty()) {
                    return;
                }
                continue;
            }
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        poolSlots.release();
                        schedule();
                    }
                }
            });
        }
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return BitmapUtils.rotateBitmapByDegree(bitmap, BitmapUtils.getBitmapDegree(path));
    }
}
