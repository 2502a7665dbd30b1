/*
 * Shows one ad image that, for Chinese locales only, records display and click statistics and
 * opens a link when tapped. The image is loaded from imageUrl into a single ImageView, replacing a
 * placeholder icon, and every load from the constructor or setUrl counts as one display. The
 * adType picks the record codes: type 0 uses fixed codes, and type 1 adds poiType to a base code.
 */
package com.synoria.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

public class AdView extends LinearLayout {
    public final static int CAR_RENT_AD = 0;
    public final static int POI_AD = 1;
    private ImageView ivCar;
    private View view;

    private LayoutInflater mInflater;
    private String imageUrl;
    private Context context;
    private String imageLink;
    /**
     * Both default to -1; an adType other than 0 or 1 loads the image but records nothing and
     * opens nothing.
     */
    private int adType = -1;
    private int poiType = -1;

    public AdView(Context context, String imageUrl, String imageLink, int adType) {
        super(context);
        this.context = context;
        this.imageUrl = imageUrl;
        this.imageLink = imageLink;
        this.adType = adType;
        initView();
        initData();

    }

    /**
     * poiType is read when a record is made, so a value set after construction only affects later
     * setUrl calls and clicks, not the display recorded by the constructor.
     */
    public void setPoiType(int type)
    {
        poiType = type;
    }

    public void setUrl(String imageUrl, String imageLink) {
        this.imageUrl = imageUrl;
        this.imageLink = imageLink;
        initData();
    }


    private void initView() {
        ivCar = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ivCar.setLayoutParams(layoutParams);
        ivCar.setImageResource(R.drawable.icon);
        ivCar.setAdjustViewBounds(true);
        ivCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isChinese()) {
                    if (adType == 0) {
                        PhoneUtils.openWebPage(context, imageLink);
                        StaticRecordLogic.getInstance().addRecord(100030002);
                    } else if (adType == 1) {
                        PhoneUtils.openWebPage(context, imageLink);
                        // For example, poiType 3 gives click code 100020003 and display code
                        // 100010003.
                        int ecabClickedType = 100020000 + poiType;
                        StaticRecordLogic.getInstance().addRecord(ecabClickedType);
                    }
                }
            }
        });
        addView(ivCar);
    }

    private void initData() {
        // A fresh BitmapUtils is built on every call, with Tools.getPhotoPath as its disk cache
        // directory.
        BitmapUtils bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.display(ivCar, imageUrl);

        if (Tools.isChinese()) {
            if (adType == 0) {
                StaticRecordLogic.getInstance().addRecord(100030001);
            } else if (adType == 1) {
                int ecabShowType = 100010000 + poiType;
                StaticRecordLogic.getInstance().addRecord(ecabShowType);
            }
        }
    }
}
