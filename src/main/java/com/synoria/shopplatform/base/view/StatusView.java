/*
 * Provides an empty view whose measured size is the screen width by the status bar height, so a
 * layout can reserve space under the status bar on API 21 and later. Both values are computed once
 * per process into static fields that every instance shares. Below API 21 the view measures to
 * zero and hides itself. An optional styled attribute gives the id of another view, which is
 * looked up and set to fit system windows on those older versions.
 */
package com.synoria.shopplatform.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.synoria.worldlist.R;

public class StatusView extends View {
    private static boolean isInitialize;
    private static int statusBarHeight;
    private static int screenWidth;
    // 获取屏幕宽度和状态栏高度
    private static void initialize(final View view) {
        if (isInitialize) {
            return;
        }
        // The flag is set before the lookup, so a failed reflection attempt is not retried by
        // later instances.
        isInitialize = true;
        Context context = view.getContext();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // Reads the platform's internal status_bar_height dimension id by reflection. Any
            // Throwable falls through to the window-frame fallback.
            int id = Integer.parseInt(clazz.getField("status_bar_height").get(clazz.newInstance()).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        } catch (Throwable e) {
            // 反射失败时取窗口可见区域顶部作为状态栏高度
            Rect rect = new Rect();
            // The top of the window's visible frame equals the status bar height when the status
            // bar is shown above the window.
            getParentView(view).getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }
    }

    private static View getParentView(final View view) {
        // Climbs getParent links recursively and returns the topmost view. A view with no parent
        // returns itself.
        ViewParent parent = view.getParent();
        if (parent == null) {
            return view;
        } else {
            return getParentView((View) parent);
        }
    }

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize(this);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.StatusView);
        // Reads the first StatusView attribute as an int, where -1 means the attribute was not
        // given.
        int javaFitView = typedArray.getInt(0, -1);
        typedArray.recycle();
        if (javaFitView != -1) {
            View view = getParentView(this).findViewById(javaFitView);
            // fitsSystemWindows is applied only below API 21, where this view collapses instead.
            if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                view.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // API 21 以下不占位并隐藏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ignores the measure specs and uses the static values captured when the first
            // instance was created.
            setMeasuredDimension(screenWidth, statusBarHeight);
        } else {
            setMeasuredDimension(0, 0);
            setVisibility(GONE);
        }
    }
}
