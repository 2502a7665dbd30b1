/*
 * Draws a turning arc over the image that the ImageView base class draws, with a centred icon on
 * top. Each onDraw builds a sweep gradient rotated to startAngle and draws a 240° arc with it.
 * While loading, it then advances startAngle by 5° and schedules another draw 10 ms later, so the
 * arc keeps turning until setStop clears the flag. onSizeChanged supplies the size and centre that
 * onDraw reads, so the drawing depends on it having run first.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.synoria.utils.Tools;
import com.login.R;

public class RoundLightBarView extends AppCompatImageView {
    private int mTotalWidth, mTotalHeight;
    private int mCircleR, mCenterX, mCenterY;
    private Paint mCirclePaint, mProgressPaint;
    private boolean loading=true;
    /**
     * Start angle of both the arc and the gradient, in degrees; onDraw steps it by 5 and wraps 360
     * back to 0.
     */
    private int startAngle = -75;//从正中心偏75度开始
    private Context mContext;
    private Bitmap bitmap;
    /**
     * Inset in pixels from each edge of the view to the arc's bounding box.
     */
    private float interval;
    private float[] pos;
    private float[] tan;
    SweepGradient sweepGradient;
    public RoundLightBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.interval = 15;
        initPaint();
        initBitmap();
    }

    public RoundLightBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.interval = 15;
        initPaint();
        initBitmap();
    }
    private void initBitmap() {
        pos = new float[2];
        tan = new float[2];
    }
    private void initPaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setFilterBitmap(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.FILL);
        // mCenterX is still 0 when the constructors call this, so mCircleR is 0 and the arc bounds
        // are inset only by interval.
        mCircleR = mCenterX;

        mCirclePaint.setStrokeWidth(40);
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setFilterBitmap(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(30);
        // SRC_ATOP keeps this paint's output only where pixels are already on the canvas, so the
        // arc and icon show only over what was drawn before them.
        mProgressPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Flag set 0 clears nothing and adds anti-aliasing and bitmap filtering to every paint
        // drawn on this canvas.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);

        //设置渐变色区域
        int colors[] = { Color.TRANSPARENT,Color.parseColor("#d2e4ff"),Color.parseColor("#b9d4ff"),Color.parseColor("#abcbff"), Color.TRANSPARENT};
        //指定着色器位置
        float positions[] = {0.01f,0.2f,0.3f,0.5f,0.7f};
        // The colours are transparent below 0.01 and from 0.7 of a turn, which is 252°. With the
        // gradient's zero turned to startAngle, the 240° arc therefore fades in at its start and
        // fades out towards its end.
        sweepGradient = new SweepGradient(mCenterX,mCenterY,colors,positions);
        //创建机变矩阵,让初始0°和多余的空白对齐
        Matrix matrix = new Matrix();
        // Rotating the shader by the same startAngle as the arc keeps the fade fixed to the arc as
        // it turns.
        matrix.setRotate(startAngle,mCenterX,mCenterY);
        sweepGradient.setLocalMatrix(matrix);
        //将着色器设置给画笔
        mProgressPaint.setShader(sweepGradient);
        if (loading) {
            canvas.drawArc(new RectF(0 + interval + mCircleR, 0 +interval  + mCircleR, mTotalWidth -  mCircleR -interval ,   mTotalHeight - mCircleR  -interval  ), startAngle, 240, false, mProgressPaint);
            // From -75 in steps of 5 the angle reaches exactly 360 after 87 frames, so the
            // equality test catches the wrap; later laps run from 0 to 355.
            startAngle += 5;
            if (startAngle == 360) {
                startAngle = 0;
            }
        }else {
            // Once stopped, the arc is drawn at its last angle and no further frame is scheduled.
            canvas.drawArc(new RectF(0 + interval + mCircleR, 0 +interval  + mCircleR, mTotalWidth -  mCircleR -interval ,   mTotalHeight - mCircleR  -interval  ), startAngle, 240, false, mProgressPaint);
        }

        // These are half the icon size (95 by 101 dp converted to pixels), so the rect below
        // centres the icon on the view.
        int bitmapWidth = Tools.dip2px(mContext,95) / 2;
        int bitmapHeight = Tools.dip2px(mContext,101) / 2;
        Rect rect = new Rect(mCenterX - bitmapWidth, mCenterY - bitmapHeight, mCenterX + bitmapWidth, mCenterY + bitmapHeight);

         // The icon is decoded once, on the first draw, and reused after that.
         if (this.bitmap == null) {
            this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_address_book_normal);
         }
        canvas.drawBitmap(bitmap, null, rect, mProgressPaint);
        // Redraws about every 10 ms while loading; setStop only clears the flag and does not
        // request a redraw itself.
        if (loading)
           postInvalidateDelayed(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
        // Integer halves, so an odd width of 101 gives a centre of 50.
        mCenterX = mTotalWidth / 2;
        mCenterY = mTotalHeight / 2;
    }
    public void setStop(){
        loading=false;
    }
}
