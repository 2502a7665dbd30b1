/*
 * Turns a horizontal RecyclerView into a tab strip kept in step with a ViewPager.
 * setUpWithAdapterAndViewPager registers a page-change listener whose onPageScrolled feeds
 * scrollToTab. scrollToTab scrolls the strip so the current tab is centred and moved by the swipe
 * fraction, and records mScrollOffset and mIndicatorOffset. onDraw marks the tab at
 * mIndicatorPosition as selected and stretches slidingBlockDrawable over it using those offsets.
 * If the target tab is not laid out yet, scrollToTab sets mRequestScrollToTab so the next draw
 * retries. Without a ViewPager, setCurrentItem can animate between tabs, and an optional
 * auto-selection mode picks the centred tab when a strip scroll settles.
 */
package com.synoria.im.views;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.synoria.worldlist.R;

public class ImRecyclerTabLayout extends RecyclerView {

    /**
     * Tolerance added to the threshold comparisons, so a float offset such as 0.5995 still counts
     * as reaching 0.6.
     */
    protected static final float POSITION_THRESHOLD_ALLOWABLE = 0.001f;
    /**
     * Fraction of a swipe after which the next tab is treated as current.
     */
    protected static final float DEFAULT_POSITION_THRESHOLD = 0.6f;
    protected static final long DEFAULT_SCROLL_DURATION = 200L;

    //fields which should be accessed by subclass
    protected ViewPager mViewPager;
    protected Adapter<?> mAdapter;
    /**
     * Adapter position of the tab under the indicator. It is updated by every scrollToTab call
     * that finds that tab's view.
     */
    protected int mIndicatorPosition;
    /**
     * Pixel shift applied to both indicator edges as the pager is swiped. mIndicatorOffset widens
     * or narrows the indicator by moving its edges apart or together.
     */
    protected int mScrollOffset;
    protected int mIndicatorOffset;
    protected Paint mIndicatorPaint;
    protected LinearLayoutManager mLinearLayoutManager;
    protected RecyclerOnScrollListener mRecyclerOnScrollListener;
    /**
     * Set when scrollToTab could not find the target tab's view. onDraw clears it and retries with
     * the pager's current item.
     */
    protected boolean mRequestScrollToTab;
    protected int mIndicatorHeight;
    protected float mPositionThreshold;
    protected float mOldPositionOffset;

    /**
     * Loaded from the PagerSlidingTabStrip attributes in the constructor. When it is null, onDraw
     * only updates the selected states and draws no indicator.
     */
    private Drawable slidingBlockDrawable;
    protected int mTabPaddingStart;
    protected int mTabPaddingTop;
    protected int mTabPaddingEnd;
    protected int mTabPaddingBottom;
    protected int mTabBackgroundResId;
    protected int mTabTextAppearance;
    protected boolean mTabSelectedTextColorSet;
    protected int mTabSelectedTextColor;
    protected int mTabOnScreenLimit;
    /**
     * mTabMinWidth and mTabMaxWidth are read only in scrollToTab's fallback, which centres a tab
     * that is not laid out when both widths are equal.
     */
    protected int mTabMinWidth;
    protected int mTabMaxWidth;

    public ImRecyclerTabLayout(Context context) {
        this(context,null);
    }

    public ImRecyclerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read by the layout manager's canScrollHorizontally. Setting it to false stops the user from
     * scrolling the strip by touch.
     */
    protected boolean mScrollEanbled = true;

    public ImRecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default. Without this call, the indicator would never be
        // drawn.
        setWillNotDraw(false);
        mIndicatorPaint = new Paint();
        mLinearLayoutManager = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollHorizontally() {
                return mScrollEanbled;
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLinearLayoutManager);
        // With no item animator, the notifyDataSetChanged call made on each tab change rebinds the
        // tabs without animating them.
        setItemAnimator(null);
        mPositionThreshold = DEFAULT_POSITION_THRESHOLD;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            if (a != null) {
                slidingBlockDrawable = a.getDrawable(13);
                a.recycle();
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRecyclerOnScrollListener != null) {
            mRecyclerOnScrollListener = null;
        }
        super.onDetachedFromWindow();
    }

    public void setIndicatorColor(int indicatorColor){
        mIndicatorPaint.setColor(indicatorColor);
    }

    public void setIndicatorHeight(int indicatorHeight){
        mIndicatorHeight = indicatorHeight;
    }

    /**
     * Removes any previously installed listener first, so at most one auto-selection listener is
     * active at a time.
     */
    public void setAutoSelectionMode(boolean autoSelect){
        if (mRecyclerOnScrollListener != null){
            setOnScrollListener(null);
            mRecyclerOnScrollListener = null;
        }

        if (autoSelect) {
            mRecyclerOnScrollListener = new RecyclerOnScrollListener(this, mLinearLayoutManager);
            setOnScrollListener(mRecyclerOnScrollListener);
        }
    }

    public void setPositionThreshold(float positionThreshold){
        mPositionThreshold = positionThreshold;
    }

    public void setUpWithViewPager(ViewPager viewPager){

    }

    /**
     * The adapter supplies the tab views. The pager must already have a PagerAdapter, or this
     * throws IllegalArgumentException. Once the listener is attached, the strip jumps to the
     * pager's current item.
     */
    public void setUpWithAdapterAndViewPager(Adapter<?> adapter, ViewPager viewPager){
        mAdapter = adapter;
        mViewPager = viewPager;
        if (mViewPager.getAdapter() == null){
              throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        mViewPager.addOnPageChangeListener(new ViewPagerOnPageChangeListener(this));
        setAdapter(mAdapter);

        scrollToTab(mViewPager.getCurrentItem());
    }

    /**
     * With a pager, the pager is the source of truth. The strip scrolls to whatever item the pager
     * reports after the change.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        if (mViewPager != null) {
            //If set up with ViewPager, set position for ViewPager and then scroll to its current item
            mViewPager.setCurrentItem(position, smoothScroll);
            scrollToTab(mViewPager.getCurrentItem());
        } else {
            //if jump to position without ViewPager and smooth scroll is true, start animation
            if (smoothScroll && position != mIndicatorPosition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    startAnimation(position);
                } else {
                    scrollToTab(position);
                }
            } else {
                scrollToTab(position);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void startAnimation(final int position) {
        // offset is the distance from the strip's centre to the tab's centre, measured in tab
        // widths. For example, with a strip 1000 wide and a tab 200 wide at x 600, the centres are
        // 500 and 700, so offset = 200/200 = 1. A tab that is not laid out uses 1.
        View view = mLinearLayoutManager.findViewByPosition(position);
        float offset = 1;
        if (view != null) {
            //distance of the selected item from the middle of the screen, in item widths
            float half = view.getMeasuredWidth() / 2f;
            float viewToCenter = getMeasuredWidth() / 2f;
            float viewToCenterRight = view.getX() + half;
            offset = Math.abs(viewToCenter - viewToCenterRight) / view.getMeasuredWidth();
        }
        // Going to an earlier tab animates from +offset to 0; going to a later one animates from
        // -offset to 0. Each frame passes forceNoOffset, so the indicator stays locked to the tab
        // while the strip slides.
        ValueAnimator valueAnimator = position < mIndicatorPosition ? ValueAnimator.ofFloat(offset, 0f) : ValueAnimator.ofFloat(-offset, 0f);
        valueAnimator.setDuration(DEFAULT_SCROLL_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollToTab(position, (float)animation.getAnimatedValue(), true);
            }
        });
        valueAnimator.start();
    }

    /**
     * Scrolls with no swipe fraction, then rebinds every tab so their states match the new
     * position.
     */
    protected void scrollToTab(int position){
        scrollToTab(position, 0, false);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The second view fetched is the tab after position, the one the pager is moving toward. The
     * scroll offset centres the current tab and is pulled toward the next one by positionOffset.
     */
    protected void scrollToTab(int position, float positionOffset, boolean forceNoOffset){
        View indicator = mLinearLayoutManager.findViewByPosition(position);
        View indicatorPrevious = mLinearLayoutManager.findViewByPosition(position + 1);
        int scrollBy = 0;
        if (indicator != null){
            float half = getMeasuredWidth() / 2f;
            float indicatorCenterHalf = indicator.getMeasuredWidth() / 2f;
            float indicatorPreviousCenterHalf;
            float indicatorLeft = half - indicatorCenterHalf;
            float indicatorPreviousLeft;
            if (indicatorPrevious != null) {
                indicatorPreviousCenterHalf = indicatorPrevious.getMeasuredWidth() / 2f;
                indicatorPreviousLeft = half -  indicatorPreviousCenterHalf;
                // For example, a strip 1000 wide, a tab 200 wide and a next tab 300 wide give
                // indicatorLeft 400 and indicatorPreviousLeft 350. At offset 0.5 the travel is 200
                // - 350 + 400 = 250, so scrollBy = 400 - 125 = 275, mScrollOffset = 125 and
                // mIndicatorOffset = (int)(0.5 * 50) = 25.
                scrollBy = (int)(indicatorLeft - positionOffset * (indicator.getMeasuredWidth() - indicatorPreviousLeft + indicatorLeft));
                mScrollOffset = (int) (positionOffset * (indicator.getMeasuredWidth() - indicatorPreviousLeft + indicatorLeft));
                mIndicatorOffset = (int) (positionOffset * (indicatorLeft - indicatorPreviousLeft));
            } else {
                scrollBy = (int)(indicatorLeft);
                mScrollOffset = 0;
                mIndicatorOffset = 0;
            }
            // Used by animation frames so the indicator is drawn exactly over the tab, with no
            // swipe shift.
            if (forceNoOffset) {
                mScrollOffset = 0;
                mIndicatorOffset = 0;
            }
            if(mAdapter != null){

                //check whether the page has changed
                if (mIndicatorPosition == position){
                    updateCurrentIndicatorPosition(position, positionOffset - mOldPositionOffset, positionOffset);
                }
            }
            mIndicatorPosition = position;
        } else {
            // Fallback when the tab is not laid out. With fixed-width tabs, the offset is computed
            // directly: for a strip 1000 wide, tabs 200 wide and offset 0.5, scrollBy = -100 + 400
            // = 300.
            if (getMeasuredWidth() > 0 && mTabMaxWidth > 0 && mTabMinWidth == mTabMaxWidth) {
                scrollBy = (int) (-mTabMinWidth * positionOffset);
                scrollBy += (int)((getMeasuredWidth() - mTabMinWidth) /2f);
            } else {
                scrollBy = 0;
            }
            mRequestScrollToTab = true;
        }

        // Halts any fling in progress so it cannot override the position set next.
        stopScroll();
        mLinearLayoutManager.scrollToPositionWithOffset(position, scrollBy);
        // This path requests a redraw only if setIndicatorHeight has set a positive height.
        if (mIndicatorHeight > 0) {
            invalidate();
        }
        // Stored so the next call can compute the swipe shift and its direction.
        mOldPositionOffset = positionOffset;
    }

    protected static class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

        private int mScrollState;
        private final ImRecyclerTabLayout mRecyclerTabLayout;

        public ViewPagerOnPageChangeListener(ImRecyclerTabLayout recyclerTabLayout) {
            mRecyclerTabLayout = recyclerTabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mRecyclerTabLayout.scrollToTab(position, positionOffset, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell whether the pager is idle.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or a settle, onPageScrolled already moves the strip. A selection that
            // arrives while the pager is idle has no scroll callbacks to follow, so it scrolls
            // explicitly.
            final boolean updateIndicator = mScrollState == ViewPager.SCROLL_STATE_IDLE && mRecyclerTabLayout.mIndicatorPosition != position;
            if (updateIndicator){
                mRecyclerTabLayout.scrollToTab(position);
            }
        }
    }

    /**
     * With the default 0.6, a forward swipe (shift > 0) whose offset reaches 0.599 makes
     * position+1 the candidate. A backward swipe whose offset is at or below 0.401 makes position
     * the candidate. Tabs are rebound only when the candidate differs from the pager's current
     * item.
     */
    protected void updateCurrentIndicatorPosition(int position, float shift, float positionOffset) {
        int currentIndicatorPosition = -1;
        if (shift > 0 && positionOffset >= mPositionThreshold - POSITION_THRESHOLD_ALLOWABLE) {
            currentIndicatorPosition = position + 1;
        } else if (shift < 0 && positionOffset <= (1 - mPositionThreshold + POSITION_THRESHOLD_ALLOWABLE)) {
            currentIndicatorPosition = position;
        }
        if (currentIndicatorPosition >= 0 && currentIndicatorPosition != mViewPager.getCurrentItem()){
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isLayoutRtl(){
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    protected static class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        protected ImRecyclerTabLayout mRecyclerTabLayout;
        protected LinearLayoutManager mLinearLayoutManager;
        /**
         * Horizontal distance scrolled since the strip last became idle. Its sign gives the
         * direction of the last scroll.
         */
        public int mDx;

        public RecyclerOnScrollListener(ImRecyclerTabLayout recyclerTabLayout,
                                        LinearLayoutManager linearLayoutManager) {
            mRecyclerTabLayout = recyclerTabLayout;
            mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mDx += dx;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When the strip settles, it picks a tab by the direction of travel and then resets
            // the distance for the next scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                if (mDx > 0) {
                    selectCenterTabForRightScroll();
                } else{
                    selectCenterTabForLeftScroll();
                }
                mDx = 0;
            }
        }

        /**
         * Scans left to right and selects the first visible tab whose right edge reaches the
         * strip's centre. If a pager is attached, the pager moves as well.
         */
        protected void selectCenterTabForRightScroll() {
            int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
            int center = mRecyclerTabLayout.getWidth() / 2;
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                View view = mLinearLayoutManager.findViewByPosition(i);
                if (view.getLeft() + view.getWidth() >= center) {
                    mRecyclerTabLayout.setCurrentItem(i, false);
                    break;
                }
            }
        }

        /**
         * Scans right to left and selects the first visible tab whose left edge is at or before
         * the strip's centre.
         */
        protected void selectCenterTabForLeftScroll(){
            int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
            int center = mRecyclerTabLayout.getWidth() / 2;
            for (int i = lastVisiblePosition;i >= firstVisiblePosition;i--){
                View view = mLinearLayoutManager.findViewByPosition(i);
                if (view.getLeft() <= center) {
                    mRecyclerTabLayout.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Marks only the visible tab at mIndicatorPosition as selected and clears the selected
        // state on every other visible tab.
        int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
        View last = null;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            View child = mLinearLayoutManager.findViewByPosition(i);
            if (i == mIndicatorPosition) {
                last = child;
                if (last != null) {
                    last.setSelected(true);
                }
            } else if (child != null) {
                child.setSelected(false);
            }
        }
        // The indicator's tab is off screen or not laid out. If a scroll was requested earlier, it
        // is retried using the pager's current item, and nothing is drawn.
        if (last == null) {
            if (mRequestScrollToTab) {
                mRequestScrollToTab = false;
                if (mViewPager != null) {
                    scrollToTab(mViewPager.getCurrentItem());
                }
            }
            return;
        }
        mRequestScrollToTab = false;
        if (slidingBlockDrawable == null) {
            return;
        }

        int left;
        int right;
        // In right-to-left layouts the scroll shift is applied in the opposite direction, while
        // mIndicatorOffset still widens both edges.
        if (isLayoutRtl()) {
            left = last.getLeft() - mScrollOffset - mIndicatorOffset;
            right = last.getRight() - mScrollOffset + mIndicatorOffset;
        } else {
            left = last.getLeft() + mScrollOffset - mIndicatorOffset;
            right = last.getRight() + mScrollOffset + mIndicatorOffset;
        }
        int mIndicatorTopLocation = getHeight() - mIndicatorHeight;
        int mIndicatorHeightLocation = getHeight();
        // The drawable fills the strip's full height between the computed left and right edges.
        slidingBlockDrawable.setBounds(left,0, right,getHeight());
        slidingBlockDrawable.draw(canvas);
    }

    private void getAttributes(Context context, AttributeSet attrs, int defStyle){

    }

    /**
     * Exposes the horizontal layout manager so callers can query visible positions.
     */
    public LinearLayoutManager getManager() {
        return mLinearLayoutManager;
    }
}
