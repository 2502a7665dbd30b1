/*
 * Hosts a horizontal row of tab views inside a single child layout, keeps it in step with an
 * optional ViewPager, and draws a sliding highlight drawable behind the current tab. Page-scroll
 * callbacks store currentPosition and currentPositionOffset, and onDraw blends the edges of two
 * neighbouring tabs from them. Page selections mark one tab as selected and smooth-scroll it
 * toward the screen centre. On each layout pass, every tab is tagged with its index and given this
 * view as its click listener, so a click maps back to a page. When allowWidthFull is set and the
 * tabs are narrower than the view, onMeasure widens the narrow tabs to fill the leftover space.
 */
package com.synoria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagerSlidingTabView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Assigned by setViewPager and cleared by setDisableViewPager; onLayout and onClick use it
     * only when it is non-null.
     */
    private ViewPager viewPager;
    /**
     * Cached container whose children are the tabs; getTabsLayout fills it on first use.
     */
    private ViewGroup tabsLayout;
    /**
     * Index of the page on the left side of a page scroll, plus the fraction (0 to 1) moved toward
     * the next page, as reported by onPageScrolled.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Set from the styled attribute or setAllowWidthFull; enables the stretching pass in
     * onMeasure.
     */
    private boolean allowWidthFull;
    private Drawable slidingBlockDrawable;
    /**
     * The tab that selectedTab last marked as selected, kept so it can be unselected on the next
     * call.
     */
    private View currentSelectedTabView;
    private OnClickTabListener onClickTabListener;
    /**
     * When true, setViewPager ignores the pager and onDraw draws no indicator.
     */
    private boolean disableViewPager;
    /**
     * Scratch list reused across measure passes; adjustChildWidthWithParent removes entries from
     * it while it works.
     */
    private List<View> tabViews;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Last target passed to scrollTo by scrollToChild; smoothScrollTo in selectedTab does not
     * update it.
     */
    private int lastScrollX = 0;
    /**
     * Snapshot of the tabs and their count, rebuilt in every onLayout and handed to both listener
     * interfaces.
     */
    List<View> list = new ArrayList<>();
    int number;
    private OnSlideViewChangeTabColourListener onSlideViewChangeTabColour;


    /**
     * Receives the tapped tab, its index, and the tab snapshot and count from the latest layout.
     */
    public interface OnClickTabListener {
       void onClickTab(View view, int position, List<View> list, int number);
    }
    public PagerSlidingTabView(Context context) {
        // With null attrs no styled attributes are read, so both flags stay false and there is no
        // indicator drawable.
        this(context,null);
    }

    public PagerSlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            if (typedArray != null) {
                allowWidthFull = typedArray.getBoolean(0, false);
                slidingBlockDrawable = typedArray.getDrawable(13);
                disableViewPager = typedArray.getBoolean(1, false);
                // The three values are already copied into fields, so the array can be recycled
                // here.
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures both this view and the tab container, so their widths can be
        // compared below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!allowWidthFull) {
            return;
        }
        ViewGroup tabsLayout = getTabsLayout();
        // Only content narrower than the view is stretched; wider content is left as it is and
        // scrolls.
        if (tabsLayout != null && tabsLayout.getMeasuredWidth() < getMeasuredWidth()) {
            if (tabsLayout.getChildCount() <= 0) {
                return;
            }
            if (tabViews == null) {
                tabViews = new ArrayList<>();
            } else {
                tabViews.clear();
            }
            for (int i = 0; i < tabsLayout.getChildCount(); i++) {
                tabViews.add(tabsLayout.getChildAt(i));
            }
            // Available width is this view's width minus the container's horizontal padding; the
            // tab margins are subtracted inside the helper.
            adjustChildWidthWithParent(tabViews, getMeasuredWidth() - tabsLayout.getPaddingLeft() - tabsLayout.getPaddingRight(), widthMeasureSpec, heightMeasureSpec);
            // Measures again so the container takes on the enlarged tab widths.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Stretches the narrower tabs to an equal width so that all tabs together fill the available width.
    private void adjustChildWidthWithParent(List<View> childList, int measurableWidth, int widthMeasureSpec, int heightMeasureSpec) {
        // Margins are subtracted first, so averageWidth is the content width available per tab.
        for (View childView : childList) {
            if (childView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                measurableWidth = measurableWidth - params.leftMargin - params.rightMargin;
            }
        }
        int averageWidth = measurableWidth / childList.size();

        int numberOfView = childList.size();
        boolean result;
        // Tabs wider than the average are dropped and their widths taken out of the budget, then
        // the average is recomputed over the rest until none exceeds it. Example with no margins:
        // 300 available, tabs 40, 40, 200 gives average 100; the 200 tab is removed, leaving 100
        // for two tabs, average 50; both 40s fit, so they become 50 each and the total is 50 + 50
        // + 200 = 300.
        do {
            result = true;
            for (Iterator<View> iterator = childList.iterator(); iterator.hasNext(); ) {
                View childView = iterator.next();
                if (childView.getMeasuredWidth() > averageWidth) {
                    measurableWidth -= childView.getMeasuredWidth();
                    iterator.remove();
                    numberOfView--;
                }
            }
            averageWidth = measurableWidth / numberOfView;
            for (View childView : childList) {
                if (childView.getMeasuredWidth() > averageWidth) {
                    result = false;
                }
            }
        } while (!result);

        // Only tabs narrower than the final average are widened and re-measured; wider ones keep
        // their size.
        for (View childView : childList) {
            if (childView.getMeasuredWidth() < averageWidth) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                params.width = averageWidth;
                childView.setLayoutParams(params);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                } else {
                    measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup tabsLayout = getTabsLayout();
        if (tabsLayout != null) {
            // Each layout resets the indicator to the pager's current item, or to 0 without a
            // pager.
            currentPosition = viewPager != null ? viewPager.getCurrentItem() : 0;

            number = tabsLayout.getChildCount();
            list.clear();
            // Each tab's tag becomes its index, which onClick reads back; tabs added later are
            // tagged and get the click listener at the next layout.
            for(int i = 0; i < tabsLayout.getChildCount(); i++) {
                View v = tabsLayout.getChildAt(i);

                v.setTag(i);
                list.add(tabsLayout.getChildAt(i));
                v.setOnClickListener(this);
            }
        }

    }
    /**
     * Returns the same list instance that onLayout clears and refills.
     */
    public List<View> getList() {
            return list;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onLayout. The listener runs before the pager
        // moves to that page with a smooth scroll.
        int position = (int) v.getTag();
        if(onClickTabListener!=null) {
            onClickTabListener.onClickTab(v,position,list, number);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (disableViewPager) {
            return;
        }
        ViewGroup tabsLayout = getTabsLayout();
        if (tabsLayout != null && tabsLayout.getChildCount() > 0&&slidingBlockDrawable!=null) {
            // currentPosition may be past the last tab; getChildAt then returns null and nothing
            // is drawn.
            View view = tabsLayout.getChildAt(currentPosition);
            if (view == null) {
                return;
            }
            float left = view.getLeft();
            float right = view.getRight();
            // Linear blend toward the next tab. Example: current tab spans 0 to 100, next spans
            // 100 to 250, offset 0.4 gives left 40 and right 160.
            if (currentPositionOffset > 0f) {
                if (currentPosition < tabsLayout.getChildCount() - 1) {
                    View nextView = tabsLayout.getChildAt(currentPosition + 1);
                    if (nextView != null) {
                        float nextLeft = nextView.getLeft();
                        float nextRight = nextView.getRight();
                        left = nextLeft * currentPositionOffset + left * (1.0f - currentPositionOffset);
                        right = nextRight * currentPositionOffset + right * (1.0f - currentPositionOffset);
                    }
                }
            }

            // The block spans the full height of this view between the blended edges.
            slidingBlockDrawable.setBounds((int) left, 0, (int) right, getHeight());
            slidingBlockDrawable.draw(canvas);

        }
    }

    /**
     * Adopts the first child, which must be a ViewGroup, or creates and adds a wrap_content
     * LinearLayout when there are no children; the result is cached after that.
     */
    private ViewGroup getTabsLayout() {
        if (tabsLayout == null) {
            if (getChildCount() > 0) {
                tabsLayout = (ViewGroup) getChildAt(0);
            } else {
                removeAllViews();
                tabsLayout = new LinearLayout(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(tabsLayout, params);
            }
        }
        return tabsLayout;
    }

    /**
     * The target is the tab's left edge plus offset; out-of-range positions and an empty strip are
     * ignored.
     */
    public void scrollToChild(int position, int offset) {
        ViewGroup tabsLayout = getTabsLayout();
        if (tabsLayout != null && tabsLayout.getChildCount() > 0 && position < tabsLayout.getChildCount()) {
            View view = tabsLayout.getChildAt(position);
            if (view == null) return;
            int newScrollX = view.getLeft() + offset;
            // The first tab with zero offset scrolls to its own left edge without centring.
            if (position > 0 || offset > 0) {
                // The tab is centred using the screen width and its own width, as in selectedTab.
                newScrollX -= getResources().getDisplayMetrics().widthPixels / 2 - view.getWidth() / 2;
            }
            // Skips scrollTo when the target matches the last one this method set.
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * Ignores negative or out-of-range positions. Unselecting the previous tab first keeps at most
     * one tab selected through this method.
     */
    public void selectedTab(int position) {
        ViewGroup tabsLayout = getTabsLayout();
        if (position > -1 && tabsLayout != null && position < tabsLayout.getChildCount())
        {
            if (currentSelectedTabView != null) {
                currentSelectedTabView.setSelected(false);
            }
            currentSelectedTabView = tabsLayout.getChildAt(position);
            if (currentSelectedTabView != null) {
                currentSelectedTabView.setSelected(true);
            }

            int widthPixel = getResources().getDisplayMetrics().widthPixels;
            // Example: screen 1080 wide, tab at left 500 and 200 wide gives a target of 500 - 540
            // + 100 = 60.
            smoothScrollTo(currentSelectedTabView.getLeft()  - (widthPixel / 2) + (currentSelectedTabView.getWidth()/2), 0);
        }
    }

    /**
     * A position of -1 appends at the end. requestLayout lets onLayout tag the new tab and attach
     * its click listener.
     */
    public void addTab(View view, int position) {
        if (view != null) {
            ViewGroup tabsLayout = getTabsLayout();
            tabsLayout.addView(view,position);
            requestLayout();
        }
    }
    public void addTab(View view) {
        addTab(view,-1);
    }

    /**
     * Appends each view in order and ignores a null array; a single view argument resolves to
     * addTab(View) instead.
     */
    public void addTab(View ... views) {
        if (views != null) {
            for (View view : views) {
                getTabsLayout().addView(view);
            }
            requestLayout();
        }
    }

    public void addTab(List<View> views) {
        if (views != null) {
            for (View view : views) {
                getTabsLayout().addView(view);
            }
            requestLayout();
        }
    }

    /**
     * The pager's listener is replaced by an internal one that updates the strip and forwards to
     * the listener from setOnPageChangeListener. The call is ignored while disableViewPager is
     * true.
     */
    public void setViewPager(ViewPager viewPager) {
        if (disableViewPager) {
            return;
        }
        this.viewPager = viewPager;
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ViewGroup tabsLayout = getTabsLayout();
                    // Positions past the last tab still reach the forwarded listener but do not
                    // move the indicator; invalidate triggers onDraw.
                    if (position < tabsLayout.getChildCount()) {
                        View view = tabsLayout.getChildAt(position);
                        if (view != null) {
                            currentPosition = position;
                            currentPositionOffset = positionOffset;
                            invalidate();
                        }
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Order: mark and scroll to the tab, notify the colour listener with the
                    // count, position and snapshot, then forward to the outer listener.
                    selectedTab(position);
                    if(onSlideViewChangeTabColour != null) {
                        onSlideViewChangeTabColour.OnSlideViewChangeTabColour(number,position,list);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageScrollStateChanged(state);
                    }
                }
            });
        // Triggers onLayout, which re-reads the pager's current item.
        requestLayout();
    }

    /**
     * Read at callback time, so it can be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void setAllowWidthFull(boolean allowWidthFull) {
        this.allowWidthFull = allowWidthFull;
        requestLayout();
    }

    public void setSlidingBlockDrawable(Drawable drawable) {
        this.slidingBlockDrawable = drawable;
        requestLayout();
    }

    public int getTabCount() {
        ViewGroup tabsLayout = getTabsLayout();
        if (tabsLayout != null) {
            return tabsLayout.getChildCount();
        } else {
            return 0;
        }
    }

    public void setOnClickTabListener(OnClickTabListener onClickTabListener) {
        this.onClickTabListener = onClickTabListener;
    }

    /**
     * Hands the pager the outer listener directly in place of the internal one and drops the
     * reference, so later page events no longer reach this view.
     */
    public void setDisableViewPager(boolean disableViewPager) {
        this.disableViewPager = disableViewPager;
        if(viewPager!=null) {
            viewPager.setOnPageChangeListener(onPageChangeListener);
            viewPager =null;
        }
        requestLayout();
    }
    /**
     * Called on page selection with the tab count, the selected page index and the tab snapshot.
     */
    public interface OnSlideViewChangeTabColourListener {
        void OnSlideViewChangeTabColour(int number, int currentNumber, List<View> list);
    }
    public void setOnSlideViewChangeTabColourListener(OnSlideViewChangeTabColourListener onSlideViewChangeTabColourListener) {
        this.onSlideViewChangeTabColour = onSlideViewChangeTabColourListener;
    }
}
