/*
 * Draws one vertical bar whose filled part is a percentage of its height, and animates that
 * percentage in steps of 10 on a pool thread. Each setProgress call bumps a generation counter,
 * and applyProgress drops updates from older runs, so only the latest call keeps drawing. onDraw
 * reads progressNow and, when changedHeight is set, also resizes the view to that share of a fixed
 * height.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VerticalProgressBar extends View {

    private int width;
    private int height;


    private int maxHeight;
    private int progressNow;
    private int progressGeneration;
    private boolean changedHeight=false;


    public void setChangedHeight(boolean changedHeight) {
        this.changedHeight = changedHeight;
    }

    private Paint paint;

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One less than the measured size, so the rectangle and edge lines end on the last pixel
        // row and column inside the view.
        width = getMeasuredWidth() - 1;
        height = getMeasuredHeight() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制柱体图
        paint.setColor(Color.rgb(34, 178, 241));

        // With changedHeight on, the layout height itself follows progress, for example 40 percent
        // of the pixel height for 60.
        if(changedHeight){
            int progressMaxHeight = Tools.dip2px(SynoriaApplication.getInstance(), 60);
            int nowHeight = (int) ((progressNow * 1.0 / 100) * progressMaxHeight);
            Log.i("hu", "" + progressNow + "progesssNow"+ "nowHeight" + nowHeight);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = nowHeight;
            setLayoutParams(layoutParams);
        }

        // The fill runs from the bottom up: with height 99 and progressNow 40, the top edge is 99
        // - 99 * 0.4 = 59.4.
        canvas.drawRect(0, height - height * (progressNow/(float) 100), width, height, paint);
        // 绘制Canvas矩形边框
        paint.setColor(Color.TRANSPARENT);

        canvas.drawLine(0, 0, width, 0, paint);
        canvas.drawLine(0, 0, 0, height, paint);
        canvas.drawLine(width, 0, width, height, paint);
        canvas.drawLine(0, height, width, height, paint);
        super.onDraw(canvas);
    }

    private int getTextWidth(String s){
        Rect rect=new Rect();
        paint.getTextBounds(s,0,s.length(),rect);
        return rect.width();
    }

    /**
     * Static, so every bar in the process shares these 10 threads.
     */
    public static ExecutorService fixedThreadExecutor = Executors.newFixedThreadPool(10);

    public void setProgress(final int progress){
        final int generation;
        synchronized (this) {
            // Each call takes a new generation under the same lock that applyProgress uses. Any
            // earlier animation still running stops at its next update.
            generation = ++progressGeneration;
        }
        fixedThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Number of 10-unit steps. For 35 this is 3, shown as 10, 20 and 30 with 50 ms
                // between them, and then the remainder step sets 35. For 40 the loop ends on 40
                // with no extra step. For 7 the loop is skipped and 7 is set at once.
                int temp=progress/10;
                if (temp==0){
                    if (!applyProgress(generation, progress)) return;
                }
                int nowAdd=0;
                for (int i=0;i<temp;i++){
                    if (progress-nowAdd>=10){
                        nowAdd+=10;
                    }else {
                        nowAdd=progress;
                    }
                    if (!applyProgress(generation, nowAdd)) return;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 补齐不足10的余数部分
                if (temp>0 && nowAdd!=progress){
                    applyProgress(generation, progress);
                }
            }
        });

    }

    private synchronized boolean applyProgress(int generation, int value){
        if (generation != progressGeneration) return false;
        progressNow = value;
        // postInvalidate is used because this runs on a pool thread, not the UI thread.
        postInvalidate();
        return true;
    }

}
