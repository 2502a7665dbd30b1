/*
 * Shows a fixed background bitmap and fills a pie slice of it in a colour resource, running
 * clockwise from 12 o'clock through the angle given to setProgress. onMeasure sizes the slice's
 * bounds from the width. onDraw draws the bitmap first and then the slice with SRC_IN, so the
 * slice appears only where the bitmap has pixels.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.login.R;

public class RoundRectProgressBar extends View{

    private int paintWidth = 10;
    private int roundRectCorner = 20;
    private float progress;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private PorterDuffXfermode porterduffXferMode=new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBound=new RectF();
    private RectF roundRectBound=new RectF();
    private Bitmap bitmap;

    public RoundRectProgressBar(Context context){
        this(context,null);
    }
    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public RoundRectProgressBar(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView();
        // On API 11 and later the view gets a software layer, so the blending in onDraw happens
        // inside that offscreen layer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 动态设置进度
     * @param progress 扇形扫过的角度
     */

    public void setProgress(float progress){
        // Progress is a sweep in degrees, so 90 fills the upper-right quarter; postInvalidate lets
        // this be called from any thread.
        this.progress=progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width= MeasureSpec.getSize(widthMeasureSpec);
        height=MeasureSpec.getSize(heightMeasureSpec);
        centerX=width/2;
        centerY=height/2;
        // The bounds are a square with a half-side equal to the full width around the centre, so
        // the slice radius is the view width; a width of 200 gives left -100 and right 300.
        arcBound.left=centerX-width;
        arcBound.right=centerX+width;
        arcBound.top=centerY-width;
        arcBound.bottom=centerY+width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    private void initView() {
        // The cast assumes the drawable is a BitmapDrawable and throws otherwise.
        bitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.z_204_111_bg)).getBitmap();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制底图
        paint.setXfermode(null);
        paint.setColor(getResources().getColor(R.color.speed_limit_bottom_bg_color));
        // The bitmap is drawn unscaled at the top-left corner and becomes the destination that the
        // slice blends against.
        canvas.drawBitmap(bitmap,0,0,paint);
        // 图形混合模式
        paint.setXfermode(porterduffXferMode);
        paint.setColor(getResources().getColor(R.color.speed_limit_bottom_bg_color));
        paint.setStyle(Paint.Style.FILL);
        // With SRC_IN the slice keeps only the bitmap's alpha, so nothing of it appears outside
        // the bitmap.
        canvas.drawArc(arcBound, -90, progress, true, paint);
    }

}
