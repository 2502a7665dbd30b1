// Stands in for com.pulltorefresh.library.PullToRefreshBase (an unpublished fork of Android-PullToRefresh): a vertical layout that
// holds a refreshable view between a hidden header and footer; pulling past the view's start or end shows them and, once let go
// far enough, refreshes and calls the listener until onRefreshComplete().
package com.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_UP_TO_REFRESH;

        /** The fork's older name for PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_UP_TO_REFRESH;
        }
    }

    /** How the header and footer show progress; this stand-in draws a spinner and a label. */
    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private Mode mode;
    private Mode lastEnabledMode;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean showIndicator = true;

    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingFromStart;
    private float initialY;
    private float lastY;
    private ValueAnimator scroller;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, header.height));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footer.height));
        // header and footer sit outside the visible area until scrolled in
        setPadding(0, -header.height, 0, -footer.height);
        setMode(mode);
    }

    /** Makes the view that is pulled (a list, a grid …). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode == null) {
            mode = Mode.DISABLED;
        }
        if (mode != Mode.DISABLED) {
            lastEnabledMode = mode;
        }
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Puts back the last mode that allowed pulling, after a setMode(DISABLED). */
    public final void setCurrentMode() {
        if (lastEnabledMode != null) {
            mode = lastEnabledMode;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** This stand-in draws no pull indicator arrows; the flag is only kept. */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header (includeStart), the footer (includeEnd) or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.setRefreshingLabel(label);
                if (includeEnd) footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }
        };
    }

    /** Shows the header refreshing and calls the listener, as if the user had pulled down. */
    public final void autoRefresh() {
        if (refreshing) {
            return;
        }
        startRefreshing(true);
    }

    /** Ends a refresh: the header or footer slides away. */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            header.reset();
            footer.reset();
        }
        smoothScrollTo(0);
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        pullingFromStart = fromStart;
        (fromStart ? header : footer).refreshing();
        smoothScrollTo(fromStart ? -header.height : footer.height);
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (scroller != null) {
            scroller.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        scroller = ValueAnimator.ofInt(getScrollY(), y);
        scroller.setDuration(200);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scroller.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        beingDragged = true;
                        pullingFromStart = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        beingDragged = true;
                        pullingFromStart = false;
                    }
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return refreshing && !scrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return mode != Mode.DISABLED && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                int scroll;
                LoadingLayout layout;
                if (pullingFromStart) {
                    scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                    layout = header;
                } else {
                    scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
                    layout = footer;
                }
                scrollTo(0, scroll);
                if (Math.abs(scroll) >= layout.height) {
                    layout.releaseToRefresh();
                } else {
                    layout.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                LoadingLayout pulled = pullingFromStart ? header : footer;
                if (Math.abs(getScrollY()) >= pulled.height && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(pullingFromStart);
                } else {
                    pulled.reset();
                    smoothScrollTo(0);
                }
                return true;
        }
        return false;
    }

    /** The header or footer: a spinner beside a label that follows the pull state. */
    static final class LoadingLayout extends LinearLayout {
        private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
        final int height;
        private final ProgressBar progress;
        private final TextView label;
        private final CharSequence[] labels = {"Pull to refresh", "Release to refresh", "Loading…"};
        private int state = PULL;

        LoadingLayout(Context context) {
            super(context);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int size = height / 2;
            progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            addView(progress, new LayoutParams(size, size));
            label = new TextView(context);
            label.setTextColor(Color.GRAY);
            label.setPadding(size / 2, 0, 0, 0);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            show(PULL);
        }

        void setPullLabel(CharSequence text) {
            setLabel(PULL, text);
        }

        void setReleaseLabel(CharSequence text) {
            setLabel(RELEASE, text);
        }

        void setRefreshingLabel(CharSequence text) {
            setLabel(REFRESHING, text);
        }

        private void setLabel(int forState, CharSequence text) {
            labels[forState] = text;
            if (state == forState) {
                label.setText(text);
            }
        }

        private void show(int newState) {
            state = newState;
            progress.setVisibility(newState == REFRESHING ? VISIBLE : GONE);
            label.setText(labels[newState]);
        }

        void pullToRefresh() {
            show(PULL);
        }

        void releaseToRefresh() {
            show(RELEASE);
        }

        void refreshing() {
            show(REFRESHING);
        }

        void reset() {
            show(PULL);
        }
    }
}
