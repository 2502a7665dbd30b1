package com.synoria.bean;

import android.content.Context;
import android.widget.ImageView;

/**
 * The views a POI picture is loaded into, handed to the loading task.
 */
public class PoiHolderBean {

    private ImageView imgView;
    private ImageView netImageView;
    private Context mContext;

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }

    public ImageView getNetImageView() {
        return netImageView;
    }

    public void setNetImageView(ImageView netImageView) {
        this.netImageView = netImageView;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
