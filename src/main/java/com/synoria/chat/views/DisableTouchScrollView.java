package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that touch does not scroll: the editors show it over their content while the
 * keyboard or the expression panel is up, and only code moves it; touches reach its children.
 */
public class DisableTouchScrollView extends ScrollView {

	public DisableTouchScrollView(Context context) {
		super(context);
	}

	public DisableTouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
