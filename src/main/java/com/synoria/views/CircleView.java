/*
 * Draws a circle with a centred caption, built only from code because its one constructor takes
 * the caption, a color key, an outline flag and an optional RGB array. onMeasure takes the
 * parent's size, and onDraw picks colors and style on every draw. setCircle swaps caption, color
 * and style, then redraws.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.synoria.utils.Tools;

public class CircleView extends View {
	private int measuredWidth;
	private int measuredHeight;
	private Paint mPaint;
	private boolean isStartT;
	private String text;// 标题
	private Paint textPaint;
	private Context context;
	private int color;
	/**
	 * When non-null, its first three entries are used as red, green and blue for both paints in
	 * place of color.
	 */
	private int[] colorT;
	public CircleView(Context context, String text, int largeKey,boolean isStartT,int[] colorT) {
		super(context);
		this.context = context;
		this.text = text;
		this.isStartT = isStartT;
		this.color = largeKey;
		this.colorT = colorT;
		init();// 初始化画笔
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5f);

		textPaint = new Paint();
		textPaint.setTextSize(Tools.dip2px(context, 12));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 计算自定义的View宽高，提供给实例化调用
		measuredHeight = measureHeight(heightMeasureSpec);
		measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		// AT_MOST takes the largest width allowed. Modes other than
		// AT_MOST and EXACTLY give 0.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// colorT wins whenever it is set, so in that case the color passed to setCircle does not
		// change what is drawn.
		if(colorT != null){
			mPaint.setARGB(255, colorT[0],colorT[1],colorT[2]);
			textPaint.setARGB(255, colorT[0],colorT[1],colorT[2]);
		}else{
			mPaint.setColor(Tools.toRGb(color));
			textPaint.setColor(Tools.toRGb(color));
		}
		// Outline mode strokes the ring and draws the text in the same color; fill mode fills the
		// disc and switches the text to white so it shows on top.
		if(isStartT){
			mPaint.setStyle(Paint.Style.STROKE);
		}else{
			mPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.WHITE);
		}
		// Both centre coordinates use measuredWidth, so the circle sits in the top-left square of
		// side measuredWidth, inset 1dp from its edge.
		canvas.drawCircle(measuredWidth / 2, measuredWidth / 2, measuredWidth
				/ 2 - Tools.dip2px(context, 1), mPaint);
		// The baseline sits 4dp below the centre so the 12dp text sits roughly in the vertical
		// middle.
		canvas.drawText(text, measuredWidth / 2, measuredWidth / 2+ Tools.dip2px(context, 4), textPaint);// 绘制文字
		super.onDraw(canvas);
	}

	public void setCircle(String text,int color,boolean isStart){
		this.text = text;
		this.isStartT = isStart;
		this.color = color;
		invalidate();
	}
}
