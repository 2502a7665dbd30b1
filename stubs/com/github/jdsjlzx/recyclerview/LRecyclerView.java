// Stands in for LRecyclerView 1.3's com.github.jdsjlzx.recyclerview.LRecyclerView (not served): a RecyclerView whose first row is a
// refresh header pulled open from the top (refreshing calls the listener) and whose last row is a footer that loads more when
// scrolled to, shows "no more" or a network error that reloads when tapped; refreshComplete() ends either.
package com.github.jdsjlzx.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    private static final float DRAG_RATE = 0.5f;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LRecyclerViewAdapter wrapAdapter;

    private final RefreshHeader refreshHeader;
    private final Footer footer;
    private float lastY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context);
        footer = new Footer(context);
        footer.retry = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footer.netWorkErrorListener != null) {
                    footer.setState(Footer.LOADING);
                    loadingData = true;
                    footer.netWorkErrorListener.reload();
                }
            }
        };
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
            updateWrapper();
        }
        super.setAdapter(adapter);
    }

    private void updateWrapper() {
        if (wrapAdapter != null) {
            wrapAdapter.setListViews(pullRefreshEnabled ? refreshHeader : null, loadMoreEnabled ? footer : null);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        updateWrapper();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateWrapper();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The footer shows the network-error text; a tap on it calls reload(). */
    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        footer.netWorkErrorListener = listener;
        footer.setState(Footer.NETWORK_ERROR);
    }

    /** Texts of the footer while loading, when there is no more and after a network error. */
    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        footer.hints = new String[]{null, loading, noMore, noNetWork};
        footer.setState(footer.state);
    }

    /** Colour resources of the footer's indicator, text and background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footer.progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), indicatorColor),
                android.graphics.PorterDuff.Mode.SRC_IN);
        footer.text.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    /** Ends a refresh or a load: the header closes and the footer goes back to rest (unless there is no more). */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            refreshHeader.complete();
        }
        if (loadingData) {
            loadingData = false;
            if (!noMore) {
                footer.setState(Footer.NORMAL);
            }
        }
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        footer.setState(noMore ? Footer.NO_MORE : Footer.NORMAL);
    }

    /** Starts a refresh as if pulled: the header opens and the listener is called. */
    public void refresh() {
        if (refreshing || refreshListener == null || !pullRefreshEnabled) {
            return;
        }
        refreshing = true;
        noMore = false;
        footer.setState(Footer.NORMAL);
        refreshHeader.refreshing();
        refreshListener.onRefresh();
    }

    private boolean headerAtTop() {
        // the header is row 0: attached and not scrolled off means the list is at its top
        return refreshHeader.getParent() == this && refreshHeader.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (e.getRawY() - lastY) * DRAG_RATE;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && headerAtTop()
                        && (dy > 0 || refreshHeader.visibleHeight() > 0)) {
                    refreshHeader.onMove(dy);
                    if (refreshHeader.visibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && headerAtTop()) {
                    if (refreshHeader.release()) {
                        refreshing = true;
                        noMore = false;
                        footer.setState(Footer.NORMAL);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadMoreEnabled || loadingData || noMore
                || refreshing || footer.state == Footer.NETWORK_ERROR) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int p : into) {
                last = Math.max(last, p);
            }
        }
        if (manager != null && manager.getItemCount() > 0 && last >= manager.getItemCount() - 1) {
            loadingData = true;
            footer.setState(Footer.LOADING);
            loadMoreListener.onLoadMore();
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** The first row: grows with the pull, shows its state, and holds open while refreshing. */
    private static final class RefreshHeader extends LinearLayout {
        private final int refreshHeight;
        private final TextView text;
        private final ProgressBar progress;

        RefreshHeader(Context context) {
            super(context);
            refreshHeight = dp(context, 60);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            progress.setVisibility(GONE);
            addView(progress, new LayoutParams(dp(context, 24), dp(context, 24)));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            text.setPadding(dp(context, 8), 0, 0, 0);
            addView(text);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        int visibleHeight() {
            return getLayoutParams().height;
        }

        private void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            setVisibleHeight(visibleHeight() + (int) delta);
            text.setText(visibleHeight() >= refreshHeight ? "Release to refresh" : "Pull down to refresh");
        }

        /** On release: true when it opened far enough to refresh. */
        boolean release() {
            if (visibleHeight() >= refreshHeight) {
                refreshing();
                return true;
            }
            smoothTo(0);
            return false;
        }

        void refreshing() {
            progress.setVisibility(VISIBLE);
            text.setText("Refreshing…");
            smoothTo(refreshHeight);
        }

        void complete() {
            progress.setVisibility(GONE);
            text.setText("Refresh finished");
            smoothTo(0);
        }

        private void smoothTo(int height) {
            ValueAnimator animator = ValueAnimator.ofInt(visibleHeight(), height);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /** The last row: empty at rest, or loading, no-more, network error. */
    private static final class Footer extends LinearLayout {
        static final int NORMAL = 0, LOADING = 1, NO_MORE = 2, NETWORK_ERROR = 3;
        final ProgressBar progress;
        final TextView text;
        String[] hints = {null, "Loading…", "No more data", "Network error, tap to retry"};
        int state = NORMAL;
        OnNetWorkErrorListener netWorkErrorListener;
        OnClickListener retry;

        Footer(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = dp(context, 12);
            setPadding(0, pad, 0, pad);
            progress = new ProgressBar(context);
            addView(progress, new LayoutParams(dp(context, 20), dp(context, 20)));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            text.setPadding(dp(context, 8), 0, 0, 0);
            addView(text);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setState(NORMAL);
        }

        void setState(int newState) {
            state = newState;
            progress.setVisibility(newState == LOADING ? VISIBLE : GONE);
            text.setText(hints[newState]);
            text.setVisibility(newState == NORMAL ? GONE : VISIBLE);
            setOnClickListener(newState == NETWORK_ERROR ? retry : null); // a tap target only after an error
        }
    }
}
