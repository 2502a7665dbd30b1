package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The frame of a video of the call screen: its children take the part of it given in percent by
 * setPosition (left, top, width, height), e.g. the whole frame for the other side's video and a
 * corner for the own one. A child smaller than that part is centred in it.
 */
public class PercentFrameLayout extends ViewGroup {

	private int xPercent = 0;
	private int yPercent = 0;
	private int widthPercent = 100;
	private int heightPercent = 100;

	public PercentFrameLayout(Context context) {
		super(context);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent) {
		this.xPercent = xPercent;
		this.yPercent = yPercent;
		this.widthPercent = widthPercent;
		this.heightPercent = heightPercent;
		requestLayout();
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
		int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int subLeft = width * xPercent / 100;
		int subTop = height * yPercent / 100;
		int subWidth = width * widthPercent / 100;
		int subHeight = height * heightPercent / 100;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int childLeft = subLeft + (subWidth - childWidth) / 2;
				int childTop = subTop + (subHeight - childHeight) / 2;
				child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
			}
		}
	}
}
