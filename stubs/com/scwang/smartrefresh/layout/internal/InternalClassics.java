// Stands in for SmartRefreshLayout 1.1's internal header/footer base (not served): a spinning image beside a title that follows the
// layout's state, built in code.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class InternalClassics extends LinearLayout {

    protected final TextView titleText;
    protected final ImageView progressView;

    protected InternalClassics(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = dp(60);
        setMinimumHeight(height);
        progressView = new ImageView(context);
        progressView.setImageResource(android.R.drawable.ic_popup_sync);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(dp(20), dp(20)));
        titleText = new TextView(context);
        titleText.setTextColor(Color.GRAY);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setPadding(dp(10), 0, 0, 0);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The id a resource of the app's res pool has under that name, or the fallback. */
    protected int idNamed(String name, int fallback) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : fallback;
    }

    public View getView() {
        return this;
    }

    /** The title for the state, or null to keep the current one. */
    protected abstract CharSequence titleFor(RefreshState state);

    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        CharSequence title = titleFor(newState);
        if (title != null) {
            titleText.setText(title);
        }
        boolean working = newState == RefreshState.Refreshing || newState == RefreshState.Loading;
        if (working && progressView.getAnimation() == null) {
            progressView.setVisibility(VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            progressView.startAnimation(rotate);
        } else if (!working) {
            progressView.clearAnimation();
            progressView.setVisibility(GONE);
        }
    }
}
