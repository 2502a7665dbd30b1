/*
 * Shows a junction guidance picture fetched over the network with Glide: a background, an arrow
 * overlay, and up to two small pictures named in a GuidanceInfoBean. Each constructor inflates the
 * layout and registers a one-shot layout listener that records the container size. showSvg scales
 * the background to that recorded size, so a call before the first layout pass scales to 0 by 0.
 * With no background name or no network connection, the container is hidden and nothing loads.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class SvgFourDimView extends RelativeLayout {

    private RelativeLayout svg_view;
    private ImageView bg;
    private ImageView arrow;
    private View picLayout;
    private ImageView picFirst;
    private ImageView picSecond;
    private Context context;
    int ivHeight;
    int ivWidth;



    public SvgFourDimView(Context context) {
        super(context);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    public SvgFourDimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    public SvgFourDimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ivHeight=0;
        ivWidth=0;
        this.context=context;
        inflateView();
    }

    /**
     * bean must be non-null. Only the background name and connectivity decide visibility; an empty
     * arrow name is still requested.
     */
    public void showSvg(GuidanceInfoBean bean){

        if(TextUtils.isEmpty(bean.sJVBg)||!Tools.isNetworkConnected()) {
            Debuglog.i("3DGuide", "gone");
            svg_view.setVisibility(GONE);
            return;
        }else {
            Debuglog.i("3DGuide", "bg=" + bean.sJVBg + ",arror=" + bean.sJVArrow+",pic="+bean.sJVSVG);
            svg_view.setVisibility(VISIBLE);
        }

        // Loaded as a Bitmap into a SimpleTarget rather than straight into the ImageView. This
        // lets it be scaled to the recorded container size and passed through Tools.toRoundCorner
        // with a 5 dp radius before display.
        Glide.with(this).asBitmap().load("http://images.example:8011/" +bean.sJVBg).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null) {
                    resource = Tools.getScaleBitmap(resource, ivWidth, ivHeight);
                    resource= Tools.toRoundCorner(resource, Tools.dp2Px(context, 5.0f),false,false,true,true);
                    bg.setImageBitmap(resource);
                } else {
                    bg.setImageBitmap(null);
                }
            }
        });

        // The arrow goes straight into its ImageView with Glide's default sizing.
        Glide.with(this).load("http://images.example:8011/" +bean.sJVArrow).into(arrow);

        if (!TextUtils.isEmpty(bean.sJVSVG)){
            picLayout.setVisibility(VISIBLE);
            // sJVSVG holds comma-separated names; the second picture is loaded only when present.
            String[] pathArr = bean.sJVSVG.split(",");
            if(pathArr != null) {
                Glide.with(this).load("http://images.example:8011/" +pathArr[0]).into(picFirst);
                if (pathArr.length > 1) {
                    Glide.with(this).load("http://images.example:8011/" +pathArr[1]).into(picSecond);
                }
            }

        }else {
            // Without small-picture names the whole small-picture layout is hidden.
            picLayout.setVisibility(GONE);
        }
    }

    /**
     * Lookups after addView use this view's own findViewById, which searches the just-added
     * layout.
     */
    private void inflateView(){
        View mView= LayoutInflater.from(context).inflate(R.layout.svg_view_four_dim,null);
        addView(mView);
        svg_view=(RelativeLayout)mView.findViewById(R.id.svg_view);
        bg=(ImageView)findViewById(R.id.bg);
        arrow=(ImageView)findViewById(R.id.arrow);
        picLayout=findViewById(R.id.min_pic_layout);
        picFirst=(ImageView)findViewById(R.id.pic_first);
        picSecond=(ImageView)findViewById(R.id.pic_second);
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                Log.i("bitmap", "onGlobalLayout");
                // Records the size once and removes the listener, so later resizes do not update
                // ivWidth and ivHeight.
                ivHeight= svg_view.getMeasuredHeight();
                ivWidth= svg_view.getMeasuredWidth();
                svg_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        svg_view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
