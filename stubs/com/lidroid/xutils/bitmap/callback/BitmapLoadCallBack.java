// Stands in for xUtils 2 BitmapLoadCallBack: told on the main thread when BitmapUtils.display loaded a bitmap or failed;
// it then shows the result itself.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Download progress of an http(s) image, at most about once a second; total is -1 when unknown. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable is the configured load-failed image (may be null). */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
