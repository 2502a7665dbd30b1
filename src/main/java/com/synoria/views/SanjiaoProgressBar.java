/*
 * Shows a fixed background bitmap with a red pie slice over it. The slice runs clockwise from 12
 * o'clock through progress degrees and is limited by SRC_IN to where the bitmap has pixels.
 * onMeasure sets the slice bounds from the width, and setProgress stores a new sweep and asks for
 * a redraw.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.login.R;

public class SanjiaoProgressBar extends View{

    /**
     * This is a sweep in degrees as passed to drawArc, so the default covers less than one degree.
     */
    private float progress=0.7f;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private PorterDuffXfermode porterduffXferMode=new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBound=new RectF();
    private Bitmap bitmap;

    public SanjiaoProgressBar(Context context){
        this(context,null);
    }
    public SanjiaoProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public SanjiaoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView();
        // On API 11 and later the view gets a software layer, so the SRC_IN blend happens inside
        // that offscreen layer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 动态设置进度
     * @param progress 扇形扫过的角度
     */

    public void setProgress(float progress){
        this.progress=progress;
        // postInvalidate lets progress be changed from any thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        centerX=width/2;
        centerY=height/2;
        // The half-side equals the full width on both axes, so the height does not affect the
        // slice radius; a width of 120 gives a radius of 120.
        arcBound.left=centerX-width;
        arcBound.right=centerX+width;
        arcBound.top=centerY-width;
        arcBound.bottom=centerY+width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // The cast assumes the drawable is a BitmapDrawable and throws otherwise.
        bitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.z_204_110_bg)).getBitmap();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制底图
        paint.setXfermode(null);
        paint.setColor(Color.RED);
        // The bitmap is drawn unscaled at the origin and is what the slice blends against.
        canvas.drawBitmap(bitmap,0,0,paint);
        // 图形混合模式
        paint.setXfermode(porterduffXferMode);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // Starts at -90, the top, and sweeps clockwise, so a progress of 180 fills the right half.
        canvas.drawArc(arcBound, -90, progress, true, paint);
    }

}
