// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.SmartRefreshLayout (not served): holds a content view with a
// header above and a footer below; pulling the content past its top or bottom drags them in, and once let go far enough it
// refreshes or loads more and calls the listener until finishRefresh()/finishLoadMore(). It can also load more by itself at the
// bottom, or only let the content be dragged and spring back (pure scroll mode).
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private View content;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = false;
    private boolean enablePureScrollMode = false;
    private boolean enableOverScrollDrag = false;
    private boolean enableOverScrollBounce = true;
    private boolean noMoreData = false;

    private OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;

    private RefreshState state = RefreshState.None;
    /** Positive: the header shows that many pixels; negative: the footer does. */
    private int spinner;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private int dragStartSpinner;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                autoLoadMoreIfAtBottom();
            }
        });
    }

    /** Children from a layout file or addView: a RefreshHeader, a RefreshFooter, and the first other view as content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RefreshHeader) {
            if (refreshHeader == null) {
                refreshHeader = (RefreshHeader) child;
            }
        } else if (child instanceof RefreshFooter) {
            if (refreshFooter == null) {
                refreshFooter = (RefreshFooter) child;
                refreshFooter.setNoMoreData(noMoreData);
            }
        } else if (content == null) {
            content = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        }
    }

    private RefreshHeader header() {
        if (refreshHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        return refreshHeader;
    }

    private RefreshFooter footer() {
        if (refreshFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
        return refreshFooter;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (refreshFooter != null) {
            removeView(refreshFooter.getView());
        }
        refreshFooter = footer;
        footer.setNoMoreData(noMoreData);
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Loads more as soon as the content is scrolled to its end, without a pull. */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Only drag and spring back: never refresh or load more. */
    public SmartRefreshLayout setEnablePureScrollMode(boolean enabled) {
        enablePureScrollMode = enabled;
        return this;
    }

    /** Lets the content be dragged past its ends even where refresh or load more is off. */
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    /** Kept for the caller; this stand-in springs back only after a drag, not after a fling. */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    // ---- finishing ----

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    private RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderFinish(refreshHeader, success);
                }
                animateSpinner(0);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    private RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noMore) {
                    setNoMoreData(true);
                }
                if (state != RefreshState.Loading) {
                    return;
                }
                setState(RefreshState.LoadFinish);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onFooterFinish(refreshFooter, success);
                }
                animateSpinner(0);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (refreshFooter != null) {
            refreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    // ---- state and movement ----

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, old, newState);
        }
        if (refreshFooter != null) {
            refreshFooter.onStateChanged(this, old, newState);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, old, newState);
        }
    }

    private int headerHeight() {
        return refreshHeader == null ? 0 : refreshHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return refreshFooter == null ? 0 : refreshFooter.getView().getMeasuredHeight();
    }

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (refreshHeader != null) {
            refreshHeader.getView().setTranslationY(Math.max(value, 0));
        }
        if (refreshFooter != null) {
            refreshFooter.getView().setTranslationY(Math.min(value, 0));
        }
        if (multiPurposeListener != null) {
            if (value >= 0 && refreshHeader != null) {
                int h = Math.max(headerHeight(), 1);
                multiPurposeListener.onHeaderMoving(refreshHeader, isDragging, value / (float) h, value, h,
                        (int) (h * (MAX_DRAG_RATE - 1)));
            }
            if (value <= 0 && refreshFooter != null) {
                int h = Math.max(footerHeight(), 1);
                multiPurposeListener.onFooterMoving(refreshFooter, isDragging, -value / (float) h, -value, h,
                        (int) (h * (MAX_DRAG_RATE - 1)));
            }
        }
    }

    private void animateSpinner(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && target == 0 && state != RefreshState.Refreshing && state != RefreshState.Loading) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }

    private boolean canDragDown() {
        return enablePureScrollMode || enableOverScrollDrag || enableRefresh;
    }

    private boolean canDragUp() {
        return enablePureScrollMode || enableOverScrollDrag || enableLoadMore;
    }

    private boolean refreshAllowed() {
        return enableRefresh && !enablePureScrollMode;
    }

    private boolean loadMoreAllowed() {
        return enableLoadMore && !enablePureScrollMode && !noMoreData;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderReleased(refreshHeader, headerHeight(), (int) (headerHeight() * (MAX_DRAG_RATE - 1)));
            multiPurposeListener.onHeaderStartAnimator(refreshHeader, headerHeight(), (int) (headerHeight() * (MAX_DRAG_RATE - 1)));
        }
        animateSpinner(headerHeight());
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (multiPurposeListener != null) {
            multiPurposeListener.onFooterReleased(refreshFooter, footerHeight(), (int) (footerHeight() * (MAX_DRAG_RATE - 1)));
            multiPurposeListener.onFooterStartAnimator(refreshFooter, footerHeight(), (int) (footerHeight() * (MAX_DRAG_RATE - 1)));
        }
        animateSpinner(-footerHeight());
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadMore(this);
        }
    }

    private void autoLoadMoreIfAtBottom() {
        if (enableAutoLoadMore && loadMoreAllowed() && state == RefreshState.None && content != null
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            footer();
            startLoadMore();
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state == RefreshState.Refreshing || state == RefreshState.Loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                    dragStartSpinner = spinner;
                    dragging = spinner != 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && canDragDown() && !content.canScrollVertically(-1)) {
                        header();
                        dragging = true;
                    } else if (dy < 0 && canDragUp() && !content.canScrollVertically(1)) {
                        footer();
                        dragging = true;
                    }
                    if (dragging) {
                        downY = ev.getY();
                        dragStartSpinner = spinner;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragStartSpinner = spinner;
                return content != null && state != RefreshState.Refreshing && state != RefreshState.Loading;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(ev.getY() - downY) <= touchSlop) {
                        return true;
                    }
                    dragging = true;
                    header();
                    footer();
                }
                int value = dragStartSpinner + (int) ((ev.getY() - downY) * DRAG_RATE);
                if (value > 0 && !canDragDown()) value = 0;
                if (value < 0 && !canDragUp()) value = 0;
                value = Math.max(-(int) (footerHeight() * MAX_DRAG_RATE), Math.min(value, (int) (headerHeight() * MAX_DRAG_RATE)));
                moveSpinner(value, true);
                if (value > 0 && refreshAllowed()) {
                    setState(value >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (value < 0 && loadMoreAllowed()) {
                    setState(-value >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                } else {
                    if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
                        setState(RefreshState.PullDownCanceled);
                    } else if (state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad) {
                        setState(RefreshState.PullUpCanceled);
                    }
                    animateSpinner(0);
                }
                return true;
            default:
                return false;
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(contentHeight, height) : contentHeight;
        }
        if (content != null && content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (child == content) {
                child.layout(0, 0, width, height);
            } else if (refreshHeader != null && child == refreshHeader.getView()) {
                child.layout(0, -h, width, 0);
            } else if (refreshFooter != null && child == refreshFooter.getView()) {
                child.layout(0, height, width, height + h);
            } else {
                child.layout(0, 0, width, h);
            }
        }
    }
}
