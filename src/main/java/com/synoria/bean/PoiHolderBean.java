package com.synoria.bean;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * The views a POI picture is loaded into, handed (in a message Bundle) to the loading task of
 * the same process.
 */
public class PoiHolderBean implements Serializable {

    private transient ImageView imgView;
    private transient ImageView netImageView;
    private transient Context mContext;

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
