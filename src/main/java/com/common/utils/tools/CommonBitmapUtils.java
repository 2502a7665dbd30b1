package com.common.utils.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 下载图片
 */
public class CommonBitmapUtils {

    /**
     * 下载图片
     * @param bitmapUtils
     * @param source
     * @param url
     * @param module
     */
    public static <T extends View> void display(BitmapUtils bitmapUtils, final T source, final String url, final String module){
        // On success an ImageView gets the bitmap, and any other view gets the loaded bitmap
        // as its background. A failure is only logged with
        // the module, url and network state.
        bitmapUtils.display(source, url, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if(container instanceof ImageView){
                    ((ImageView)container).setImageBitmap(bitmap);
                }
                else{
                    container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
                }
            }

            @Override
            public void onLoadFailed(T container, String uri, Drawable drawable) {
                //添加日志
                Tools.addDebuglogFile("moudle=" + module + ",url="+ url + ",network=" + Tools.getNetworkInfo(CommonApplication.getContext()), "downloadFileLog.txt");
            }
        });
    }

    /**
     * 下载图片
     * @param bitmapUtils
     * @param source
     * @param url
     * @param module
     * @param callBack
     * @param <T>
     */
    public static <T extends View> void display(BitmapUtils bitmapUtils, final T source, final String url, final String module, final BitmapLoadCallBack callBack){
        // callBack may be null. This overload never puts the bitmap on the view itself, so
        // callBack has to do that. A failure is logged before callBack is told.
        bitmapUtils.display(source, url, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if(null != callBack)
                    callBack.onLoadCompleted(container, uri, bitmap, config, from);
            }

            @Override
            public void onLoadFailed(T container,String uri,Drawable drawable) {
                //添加日志
                Tools.addDebuglogFile("moudle=" + module + ",url="+ url + ",network="+Tools.getNetworkInfo(CommonApplication.getContext()),"downloadFileLog.txt");
                if(null != callBack)
                    callBack.onLoadFailed(container, uri, drawable);
            }
        });
    }
}
