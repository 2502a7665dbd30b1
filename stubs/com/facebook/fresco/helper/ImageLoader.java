// Stands in for fresco-helper's com.facebook.fresco.helper.ImageLoader (not served): loads network, file and resource images
// into SimpleDraweeViews, or as a Bitmap, through the served Fresco.
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class ImageLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /** A URL, or a local file path (turned into a file: URI). Null for an empty string. */
    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new java.io.File(url));
        }
        return Uri.parse(url);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        if (view == null) {
            return;
        }
        Uri uri = toUri(url);
        if (uri != null) {
            view.setImageURI(uri);
        }
    }

    /** Shows the resource while loading and if the load fails. */
    public static void loadImage(SimpleDraweeView view, String url, int defaultResId) {
        if (view == null) {
            return;
        }
        view.getHierarchy().setPlaceholderImage(defaultResId);
        view.getHierarchy().setFailureImage(defaultResId);
        Uri uri = toUri(url);
        if (uri != null) {
            view.setImageURI(uri);
        } else {
            loadDrawable(view, defaultResId);
        }
    }

    /** Loads the image and reports its progress to the listener. */
    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        if (view == null) {
            return;
        }
        Uri uri = toUri(url);
        if (uri == null) {
            return;
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }

    public static void loadDrawable(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    /**
     * Decodes the image at about reqWidth x reqHeight; the result gets a Bitmap of its own on the main
     * thread, or null when the load failed.
     */
    public static void loadImage(Context context, String url, int reqWidth, int reqHeight, final IResult<Bitmap> result) {
        Uri uri = toUri(url);
        if (uri == null) {
            post(result, null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (reqWidth > 0 && reqHeight > 0) {
            builder.setResizeOptions(new ResizeOptions(reqWidth, reqHeight));
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // the pipeline's bitmap is released after this call: hand on a copy
                post(result, bitmap == null ? null : bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                post(result, null);
            }
        }, CallerThreadExecutor.getInstance());
    }

    private static void post(final IResult<Bitmap> result, final Bitmap bitmap) {
        if (result == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                result.onResult(bitmap);
            }
        });
    }
}
