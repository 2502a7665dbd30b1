/*
 * A RecyclerView that turns vertical drags into changes of a header height kept between a minimum
 * and a maximum, and reports each in-range height to an IHeaderHeightCallBack. dispatchTouchEvent
 * records where a touch goes down and hit-tests the top overlay view and the map-center icon. On
 * each move it picks a direction once the drag passes the touch slop, then passes the movement to
 * calculateHeight. calculateHeight scales the movement and hands the new height to
 * changeViewHeight, which reports only heights inside the limits. On release an animator snaps the
 * height to the maximum after a downward drag, or to the minimum otherwise. Both limits stay zero
 * until setMaxMinHeight is called.
 */
package com.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.common.beans.IHeaderHeightCallBack;
import com.common.utils.tools.Tools;
import com.common.utils.views.TransparentView;

public class CustomRecyclerView extends RecyclerView {
    private Context mContext;
    /**
     * -1 means no previous Y is known. dispatchTouchEvent seeds it from the first event it sees,
     * so the first deltaY of such a gesture is zero.
     */
    private float mLastY = -1;
    /**
     * The direction chosen for the current gesture. It is reset on every ACTION_DOWN and changes
     * only after the total movement from the down point reaches touchSlop.
     */
    private int scrollState = SCROLL_STATE_DEFAULT;
    private static final int SCROLL_STATE_DEFAULT = 0;
    private static final int SCROLL_ORENTATION_DOWN = 1;
    private static final int SCROLL_ORENTATION_UP = 2;
    /**
     * Finger movement is divided by this. For example, a 22 px drag changes the height by 10 px.
     */
    private static final float DRAG_RATE = 2.2f;

    private boolean isChangingHeight = false;
    private boolean isInit = false;

    /**
     * Pixel limits set by setMaxMinHeight; both are zero until it is called.
     */
    private int maxHeightPx;
    private int minHeightPx;
    private float xDown, xMove, yDown, yMove, yUp;
    private int touchSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * Header height in pixels. calculateHeight adds to it without clamping, so during a drag it
     * can step past either limit. changeViewHeight only reports values inside the limits.
     */
    private int currentHeight;
    private float heightRemainder;
    public static final int SNAP_VELOCITY = 200;
    /**
     * Reused buffers for getLocationInWindow, so hit-testing allocates no arrays on each touch.
     */
    int[] position = new int[2];
    int[] mapCenterPosition = new int[2];
    private IHeaderHeightCallBack changeHeightCallBack;
    private TransparentView transparentView;
    /**
     * Set on ACTION_DOWN by isClickTransparentView; read on every move of the same gesture.
     */
    private boolean isClickTopView = false;
    private ImageView mapCenterView;
    /**
     * Set on ACTION_DOWN by isClickMapCenter; while true, moves are not consumed or forwarded.
     */
    private boolean isClickMapCenter = false;

    public CustomRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setMaxMinHeight(int maxHeightDp, int minHeightDp) {
        // Zero, negative or inverted limits throw; equal limits are accepted.
        if (maxHeightDp <= 0 || minHeightDp <= 0
                || maxHeightDp < minHeightDp) {
            throw new NumberFormatException("height illegal!! ");
        }

        this.maxHeightPx = Tools.dp2Px(mContext, maxHeightDp);
        this.minHeightPx = Tools.dp2Px(mContext, minHeightDp);
        // The header restarts collapsed whenever the limits change.
        this.currentHeight = this.minHeightPx;
    }


    private void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        this.mContext = context;
        // The platform's minimum drag distance; checkSlideOrentaion uses it before choosing a
        // direction.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        currentHeight = minHeightPx;
    }

    public void setPullListener(IHeaderHeightCallBack changeHeightCallBack) {
        this.changeHeightCallBack = changeHeightCallBack;
    }


    public void setTopTransparentView(TransparentView transparentView, ImageView mapCenterView) {
        this.transparentView = transparentView;
        this.mapCenterView = mapCenterView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        float deltaY;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                xDown = e.getRawX();
                yDown = e.getRawY();
                isChangingHeight = false;
                isClickTopView = false;
                // These two hit tests set the flags that decide how every later move in this
                // gesture is routed.
                isClickTransparentView(yDown);
                isClickMapCenter(xDown, yDown);
                scrollState = SCROLL_STATE_DEFAULT;
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is the movement since the previous event and drives the height.
                // moveRangeY is the total since the down point and only chooses the direction.
                deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                // Both zero means no down point was recorded, so this move becomes the start point
                // instead.
                if (xDown == 0 && yDown == 0) {
                    xDown = e.getRawX();
                    yDown = e.getRawY();
                } else {
                    xMove = e.getRawX();
                    yMove = e.getRawY();
                    float moveRangeY = yMove - yDown;
                    checkSlideOrentaion((int) moveRangeY);
                }
                // A touch that began on the map-center icon returns false without calling super,
                // so the list does not handle the move.
                if (isClickMapCenter) {
                    return false;
                } else if (isClickTopView && transparentView != null) {
                    return transparentView.onTouchEvent(e);
                } else     if (isScrollTop() && (scrollState == SCROLL_ORENTATION_DOWN)) {
                    calculateHeight(deltaY);
                } else if (scrollState == SCROLL_ORENTATION_UP) {
                    if (currentHeight <= maxHeightPx && currentHeight >= minHeightPx) {
                        calculateHeight(deltaY);
                    } else {
                        isChangingHeight = false;
                    }
                }
                // The move is consumed while the height is changing, so the list does not scroll
                // at the same time.
                if (isChangingHeight) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last direction picks the snap target. A downward drag released halfway
                // animates to maxHeightPx; any other direction animates to minHeightPx.
                if (isChangingHeight) {
                    isChangingHeight = false;
                    if (scrollState == SCROLL_ORENTATION_DOWN) {
                        scrollToMaxHeight();
                    } else {
                        scrollToMinHeight();
                    }
                }
                break;
        }
        // Down events, and any moves or ups not consumed above, reach normal RecyclerView
        // handling.
        return super.dispatchTouchEvent(e);
    }

    /**
     * 判断是否点击到顶部覆盖view
     *
     * @param y
     */
    public void isClickTransparentView(float y) {
        if (transparentView != null) {

            transparentView.getLocationInWindow(position);
            int height = transparentView.getHeight();
            int y2 = height;
            // The touch counts as on the overlay when it lies above the overlay's bottom edge in
            // window coordinates and the overlay is shown. Neither its top edge nor X is checked.
            if (y < y2 + position[1] && transparentView.isShown()) {
                isClickTopView = true;
            } else {
                isClickTopView = false;
            }
        }

    }

    /**
     * 判断是否点击到文件模式地图中心图标
     *
     * @param x
     * @param y
     */
    public void isClickMapCenter(float x, float y) {
        if (mapCenterView != null) {

            mapCenterView.getLocationInWindow(mapCenterPosition);
            int height = mapCenterView.getHeight();
            int width = mapCenterView.getWidth();
            int mapHeight = height + mapCenterPosition[1];
            int mapWidth = width + mapCenterPosition[0];
            // Rect.contains includes the left and top edges but excludes the right and bottom
            // ones. Raw coordinates are truncated to int before the test.
            Rect rect = new Rect(mapCenterPosition[0], mapCenterPosition[1], mapWidth,
                    mapHeight);
            if (rect.contains((int) x, (int) y)) {
                isClickMapCenter = true;
            } else {
                isClickMapCenter = false;
            }

        }

    }

    /**
     * 判断滑动距离方向
     */
    private void checkSlideOrentaion(int moveRangeY) {
        // Movements shorter than touchSlop leave the previous state unchanged. For example, with a
        // slop of 16, a total of -20 gives UP, +20 gives DOWN, and -10 changes nothing.
        if (Math.abs(moveRangeY) >= touchSlop && moveRangeY < 0) {
            scrollState = SCROLL_ORENTATION_UP;
        } else if (Math.abs(moveRangeY) >= touchSlop && moveRangeY > 0) {
            scrollState = SCROLL_ORENTATION_DOWN;
        }
    }

    /**
     * 计算高度
     */
    private void calculateHeight(float deltaY) {
        // Only whole pixels are applied to the height; the fractional part is carried over to the
        // next move so that slow drags still add up.
        float change = deltaY / DRAG_RATE + heightRemainder;
        // Example: deltaY 5 gives 5/2.2 ≈ 2.27, so the step is 2 and 0.27 is carried. The next 5
        // gives ≈ 2.54, so the step is again 2 and 0.54 is carried. The cast truncates toward
        // zero, so -2.7 steps -2 and carries -0.7.
        int step = (int) change;
        heightRemainder = change - step;
        currentHeight += step;
        // Set before reporting, so dispatchTouchEvent consumes this move. changeViewHeight may
        // clear it again at the minimum.
        isChangingHeight = true;
        changeViewHeight(currentHeight);
    }

    /**
     * 改变高度是回调
     *
     * @param currentHeight
     */
    private void changeViewHeight(int currentHeight) {
        // Out-of-range heights are dropped silently, so callers never see a value outside
        // [minHeightPx, maxHeightPx].
        if (currentHeight <= maxHeightPx && currentHeight >= minHeightPx) {
            // Reaching exactly the minimum ends the resize, so later moves in the gesture go back
            // to list scrolling.
            if (currentHeight == minHeightPx) {
                computeVerticalScrollOffset();
                isChangingHeight = false;
            }
            if (changeHeightCallBack != null) {
                changeHeightCallBack.changeHeight(currentHeight);
            }
        }

    }

    /**
     * 判断列表是否在顶部显示
     *
     * @return
     */
    public boolean isScrollTop() {
        // An offset of zero means the first item sits at its top edge. This is also true when the
        // content is too short to scroll.
        return computeVerticalScrollOffset() == 0;
    }

    /**
     * 滑动到最大高度
     */
    public void scrollToMaxHeight() {
        // Over 300 ms, each frame stores the animated value in currentHeight and reports it.
        // Setting isChangingHeight on every frame keeps it true at the end, until the next
        // ACTION_DOWN resets it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, maxHeightPx);
        valueAnimator.setDuration(300).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isChangingHeight = true;
                currentHeight = (int) animation.getAnimatedValue();
                changeViewHeight(currentHeight);
            }
        });
        valueAnimator.start();
    }

    /**
     * 滑动到最小高度
     */
    public void scrollToMinHeight() {
        // Same as the expand animation, but the last frame equals minHeightPx, so changeViewHeight
        // clears isChangingHeight when it finishes.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, minHeightPx);
        valueAnimator.setDuration(300).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isChangingHeight = true;
                currentHeight = (int) animation.getAnimatedValue();
                changeViewHeight(currentHeight);
            }
        });
        valueAnimator.start();
    }

    /**
     * 获取X方向的滑动速度
     *
     * @return
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    class ScrollDownTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int tempHeight = currentHeight;
            while (true) {
                currentHeight += params[0];
                if (currentHeight >= maxHeightPx) {
                    currentHeight = maxHeightPx;
                    break;
                }
                publishProgress(currentHeight);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return currentHeight;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            isChangingHeight = true;
            changeViewHeight(integer);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            changeViewHeight(values[0]);
        }

    }

    class ScrollUpTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int tempHeight = currentHeight;
            while (true) {
                isChangingHeight = true;
                currentHeight += params[0];
                if (currentHeight <= minHeightPx) {
                    currentHeight = minHeightPx;
                    publishProgress(minHeightPx);
                    break;
                }
                publishProgress(currentHeight);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return currentHeight;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            changeViewHeight(integer);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            changeViewHeight(values[0]);
        }

    }

    /**
     * Tells callers whether the current gesture or snap animation is resizing the header rather
     * than scrolling the list.
     */
    public boolean getIsChangingHeight() {
        return isChangingHeight;
    }


}
