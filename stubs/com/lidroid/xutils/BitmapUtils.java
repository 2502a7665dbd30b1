// Stands in for xUtils 2 BitmapUtils: shows images from http(s) urls, local files and assets ("assets/...") in an
// ImageView (or as a view's background), decoded off the main thread and fitted to the view, with a memory cache
// and a disk cache of the downloaded files.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /** Bitmaps in memory for all BitmapUtils, sized in bytes. */
    private static LruCache<String, Bitmap> memoryCache;
    /** The latest display request of each view, so a reused view never gets an old image. */
    private static final Map<View, Object> CURRENT = Collections.synchronizedMap(new WeakHashMap<View, Object>());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private boolean diskCacheEnabled = true;
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /** diskCachePath: the folder of downloaded images (empty for the app's cache folder). */
    public BitmapUtils(Context context, String diskCachePath) {
        this(context, diskCachePath, 0.125f);
    }

    /** memoryCacheSizePercent: the share of the heap the memory cache may use (at most 0.8). */
    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (diskCachePath == null || diskCachePath.length() == 0) {
            File base = this.context.getExternalCacheDir() != null ? this.context.getExternalCacheDir() : this.context.getCacheDir();
            diskCacheDir = new File(base, "xBitmapCache");
        } else {
            diskCacheDir = new File(diskCachePath);
        }
        float percent = Math.max(0.05f, Math.min(0.8f, memoryCacheSizePercent));
        int size = (int) (Runtime.getRuntime().maxMemory() * percent);
        synchronized (BitmapUtils.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache<String, Bitmap>(size) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
            } else if (size > memoryCache.maxSize()) {
                memoryCache.resize(size);
            }
        }
    }

    // ---- configuration ----

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        defaultConfig.setLoadingDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        defaultConfig.setLoadFailedDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
        return this;
    }

    /** true: decode images at full size instead of fitting them to the view. */
    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        defaultConfig.setShowOriginal(showOriginal);
        return this;
    }

    public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /** false: downloaded images are decoded from memory and not kept on disk. */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    /** Number of images loaded at once, for all BitmapUtils. */
    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            synchronized (EXECUTOR) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    // ---- caches ----

    /** The downloaded file of an http(s) image, or null when it isn't on disk. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = uri == null ? null : cacheFile(uri);
        return file != null && file.isFile() ? file : null;
    }

    /** Forgets the image of uri in memory and on disk, so the next display loads it again. */
    public void clearCache(String uri) {
        clearMemoryCache(uri);
        clearDiskCache(uri);
    }

    public void clearMemoryCache(String uri) {
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(uri + "#")) {
                memoryCache.remove(key);
            }
        }
    }

    public void clearDiskCache(String uri) {
        File file = cacheFile(uri);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Disk cache files are complete once written, so there is nothing left to write out. */
    public void flushCache() {
    }

    // ---- display ----

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    /**
     * Shows the image of uri in container: the loading image at once, then the bitmap (into an ImageView, else as
     * the background) or the load-failed image. With a callBack, the callBack is told instead and shows the result.
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultConfig;
        final BitmapLoadCallBack<T> target = callBack != null ? callBack : new ShowCallBack<T>();
        Object token = new Object();
        CURRENT.put(container, token);
        if (uri == null || uri.trim().length() == 0) {
            CURRENT.remove(container);
            target.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        int[] size = targetSize(container, config);
        String key = uri + "#" + size[0] + "x" + size[1] + "#" + config.getBitmapConfig();
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            CURRENT.remove(container);
            target.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (config.getLoadingDrawable() != null) {
            show(container, config.getLoadingDrawable());
        }
        EXECUTOR.execute(new LoadTask<T>(container, uri, key, size, config, target, token));
    }

    private <T extends View> int[] targetSize(T view, BitmapDisplayConfig config) {
        if (config.isShowOriginal()) {
            return new int[]{0, 0};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        return new int[]{width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels};
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(diskCacheDir, String.valueOf(uri.hashCode()));
        }
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /** Used when display has no callBack: puts the bitmap or the load-failed image on the view. */
    private final class ShowCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            if (drawable != null) {
                show(container, drawable);
            }
        }
    }

    private final class LoadTask<T extends View> implements Runnable {
        private final WeakReference<T> container;
        private final String uri;
        private final String key;
        private final int[] size;
        private final BitmapDisplayConfig config;
        private final BitmapLoadCallBack<T> callBack;
        private final Object token;
        private long lastProgress;

        LoadTask(T container, String uri, String key, int[] size, BitmapDisplayConfig config,
                 BitmapLoadCallBack<T> callBack, Object token) {
            this.container = new WeakReference<T>(container);
            this.uri = uri;
            this.key = key;
            this.size = size;
            this.config = config;
            this.callBack = callBack;
            this.token = token;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                String lower = uri.toLowerCase();
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    File file = diskCacheEnabled ? cacheFile(uri) : null;
                    if (file != null && file.isFile()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                        bitmap = decodeFile(file);
                    } else if (file != null) {
                        download(file);
                        bitmap = decodeFile(file);
                    } else {
                        bitmap = decodeBytes(downloadBytes());
                    }
                } else if (uri.startsWith("assets/")) {
                    bitmap = decodeAsset(uri.substring("assets/".length()));
                } else {
                    bitmap = decodeFile(new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri));
                }
            } catch (Exception e) {
                bitmap = null;
            } catch (OutOfMemoryError e) {
                memoryCache.evictAll();
                bitmap = null;
            }
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    T view = current();
                    if (view == null) {
                        return;
                    }
                    CURRENT.remove(view);
                    if (result != null) {
                        callBack.onLoadCompleted(view, uri, result, config, loadFrom);
                    } else {
                        callBack.onLoadFailed(view, uri, config.getLoadFailedDrawable());
                    }
                }
            });
        }

        /** The view, while this is still its latest request. */
        private T current() {
            T view = container.get();
            return view != null && CURRENT.get(view) == token ? view : null;
        }

        private Response fetch() throws IOException {
            OkHttpClient client = CLIENT.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
            Response response = client.newCall(new Request.Builder().url(uri.trim()).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            return response;
        }

        /** Downloads into the disk cache, through a temporary file so a broken download leaves no entry. */
        private void download(File file) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File temp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
            Response response = fetch();
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    copy(response.body(), out);
                } finally {
                    out.close();
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            } finally {
                response.close();
                temp.delete();
            }
        }

        private byte[] downloadBytes() throws IOException {
            Response response = fetch();
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                copy(response.body(), out);
                return out.toByteArray();
            } finally {
                response.close();
            }
        }

        private void copy(ResponseBody body, OutputStream out) throws IOException {
            final long total = body.contentLength();
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            progress(total, done, true);
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                progress(total, done, false);
            }
            progress(total, done, true);
        }

        private void progress(final long total, final long current, boolean force) {
            long now = System.currentTimeMillis();
            if (!force && now - lastProgress < 1000) {
                return;
            }
            lastProgress = now;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    T view = current();
                    if (view != null) {
                        callBack.onLoading(view, uri, config, total, current);
                    }
                }
            });
        }

        private BitmapFactory.Options options() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config.getBitmapConfig();
            return options;
        }

        /** Halves the size while the image stays at least as large as the view in both directions. */
        private int sampleSize(BitmapFactory.Options bounds) {
            int sample = 1;
            if (size[0] > 0 && size[1] > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
                while (bounds.outWidth / (sample * 2) >= size[0] && bounds.outHeight / (sample * 2) >= size[1]) {
                    sample *= 2;
                }
            }
            return sample;
        }

        private Bitmap decodeFile(File file) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options options = options();
            options.inSampleSize = sampleSize(bounds);
            return BitmapFactory.decodeFile(file.getPath(), options);
        }

        private Bitmap decodeBytes(byte[] data) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options options = options();
            options.inSampleSize = sampleSize(bounds);
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        private Bitmap decodeAsset(String path) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(path);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = options();
            options.inSampleSize = sampleSize(bounds);
            in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
    }
}
