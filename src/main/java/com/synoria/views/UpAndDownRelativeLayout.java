/*
 * A RelativeLayout that works as a bottom sheet: the user drags its height between a minimum
 * (defaultShowHeight, in dp) and showMaxHeight, with an optional middle height.
 * onInterceptTouchEvent decides whether a mostly vertical drag is taken from the children. onTouch
 * then resizes the layout params on each move and, on release, picks top, mid or bottom from
 * distance and velocity. The AsyncTask subclasses animate the height in 10 ms steps, then report
 * to UpAndDownListener. They share contentLayoutParams (captured in onLayout), isFullVisible,
 * slideState and isSliding, and the tasks clear slideState and isSliding at the end.
 */
package com.synoria.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;

public class UpAndDownRelativeLayout extends RelativeLayout implements
		View.OnTouchListener {
	private UpAndDownListener upAndDownListener;

	public enum Status {
		TOP, MID, BOTTOM
	}

	private int midHeight;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	private int screenHeigh;
	private float yUp;
	private int touchSlop;
	public static final int SNAP_VELOCITY = 200;
	public float downY;
	private boolean isSliding;
	private int slideState;
	public static final int DO_NOTHING = 0;
	public static final int SHOWING = 1;
	public static final int HIDEING = 3;
	public static final int HIDEING_2 = 4;
	private int showMaxHeight;
	/**
	 * In dp; each use converts it to pixels, and the result is the lowest height the drag and the
	 * animations allow.
	 */
	private int defaultShowHeight = 115;
	private boolean isSupportAssignHeight = false;
	/**
	 * While once is false, the next onMeasure applies the starting height and fires the listener.
	 * isFullVisible is rewritten at the end of each UpMenuScrollTask, and isShowMid records
	 * whether the last task was the mid one.
	 */
	private boolean isFullVisible = false, once = false, isShowMid = false;

	/**
	 * Null until the first onLayout, so setMaxHeight and onMeasure skip their height changes
	 * before then.
	 */
	private RelativeLayout.LayoutParams contentLayoutParams;
	private VelocityTracker mVelocityTracker;
	int n = 0;
	private Status status = Status.BOTTOM;
	private boolean isSlide = true, isScrolling = false;
	private Context mContext;

	public UpAndDownRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setListener(UpAndDownListener listener) {
		this.upAndDownListener = listener;
	}

	public UpAndDownRelativeLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setDefaultShowHeight(int defaultShowHeight) {
		this.defaultShowHeight = defaultShowHeight;
	}

	public int getDefaultShowHeight() {
		return defaultShowHeight;
	}

	/**
	 * Passing once as false makes the next measure pass reapply the height chosen by
	 * isFullVisible: max when true, the default height when false.
	 */
	public void isOnce(boolean once, boolean isFullVisible) {
		this.once = once;
		this.isFullVisible = isFullVisible;
	}

	public void setIsSupportAssignHeight(boolean isSupportAssignHeight) {
		this.isSupportAssignHeight = isSupportAssignHeight;
	}

	public boolean isSupportAssignHeight() {
		return isSupportAssignHeight;
	}

	/**
	 * When the panel is already fully open, the new maximum is applied through a Handler post 10
	 * ms later, on the looper of the calling thread, rather than inside this call.
	 */
	public void setMaxHeight(int maxRightMargin) {
		this.showMaxHeight = maxRightMargin;

		if (isFullVisible) {
			if (contentLayoutParams != null) {
				contentLayoutParams.height = maxRightMargin;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setLayoutParams(contentLayoutParams);
					}
				}, 10);
			}
		}
	}

	public int getShowMaxH() {
		return showMaxHeight;
	}

	public boolean isShowMid() {
		return isShowMid;
	}

	public void setMidHeight(int midVlaue) {
		midHeight = midVlaue;
	}

	public int getMidHeight() {
		return midHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Runs on the first measure after once is cleared, sets the starting height and reports
		// open or closed; setting once at the end stops later measure passes from resetting a
		// dragged height.
		if (!once) {
			if (contentLayoutParams != null) {
				if (isFullVisible) {
					contentLayoutParams.height = showMaxHeight;
				} else {
					contentLayoutParams.height = Tools.dip2px(mContext,
							defaultShowHeight);
				}
				setLayoutParams(contentLayoutParams);
			}

			if (upAndDownListener != null) {
				if (isFullVisible) {
					status = Status.TOP;
					upAndDownListener.onOpen();
				} else
					upAndDownListener.onClose();
			}
			once = true;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Captured on every layout pass, so the touch code and the tasks work on the view's
		// current params object.
		contentLayoutParams = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		super.onLayout(changed, l, t, r, b);
	}

	private void init() {
		screenHeigh = Tools.getScreenHeight(mContext);

		setOnTouchListener(this);
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		touchSlop = configuration.getScaledTouchSlop();
	}

	public void isSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the event go elsewhere, and no velocity tracking happens while
		// sliding is disabled.
		if (!isSlide)
			return false;

		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();

			downY = event.getRawY();

			slideState = DO_NOTHING;
			break;
		case MotionEvent.ACTION_MOVE:
			// onInterceptTouchEvent zeroes xDown and yDown on ACTION_DOWN. When a child took the
			// down event, the first move seen here only records the origin.
			if ((xDown == 0 && yDown == 0)) {
				xDown = event.getRawX();
				yDown = event.getRawY();
				downY = event.getRawY();
			} else {
				xMove = event.getRawX();
				yMove = event.getRawY();
				int bx = (int) (xMove - xDown);
				int by = (int) (yMove - yDown);
				// MATCH_PARENT is replaced by showMaxHeight so the height arithmetic
				// below works on a real pixel value.
				if (contentLayoutParams.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
					contentLayoutParams.height = showMaxHeight;
				}
				int current_Height = contentLayoutParams.height;
				// Reaching the minimum height during a drag reports close again on each such move.
				if (current_Height <= Tools.dp2Px(mContext, defaultShowHeight)
						&& upAndDownListener != null) {
					status = Status.BOTTOM;
					upAndDownListener.onClose();
				}
				// The drag is consumed without resizing past a bound: at max height with the
				// finger moving up (by < 0), or at the minimum with it moving down.
				if ((current_Height >= showMaxHeight && by < 0)
						|| (current_Height <= Tools.dp2Px(mContext,
								defaultShowHeight) && by > 0)) {
					return true;
				}

				checkSlideState(bx, by);
				switch (slideState) {
				case SHOWING:
					// Measured from the gesture origin. With showMaxHeight 1200 and the finger 300
					// px below its start, the height becomes 900.
					contentLayoutParams.height = showMaxHeight - by;
					setLayoutParams(contentLayoutParams);
					break;
				case HIDEING:
				case HIDEING_2:
					// Incremental, because yDown is reset after each step. At height 400, a move
					// 20 px up gives by = -20, so the height becomes 420.
					int smidh = contentLayoutParams.height;
					contentLayoutParams.height = smidh - by;
					setLayoutParams(contentLayoutParams);
					yDown = event.getRawY();
					break;
				default:
					break;
				}
				return true;
			}

			break;
		case MotionEvent.ACTION_UP:
			yUp = event.getRawY();
			// Only gestures that checkSlideState marked as sliding pick a target. The animation
			// tasks clear isSliding when they finish.
			if (isSliding) {
				Debuglog.i("upandDown", "slidestate==" + slideState);
				switch (slideState) {
				case SHOWING:
				case HIDEING_2:
					// The finger ended more than 8 px below where it went down, so the panel
					// collapses or stops at mid. Otherwise it returns to the top.
					if (shouldScrollToUpMenu()) {
						if (isSupportAssignHeight) {
							// a is half of the mid constant in pixels. At or below it, the panel
							// goes to the bottom unless the default show height is 145.
							int a = Tools.dp2Px(mContext,
									Constant.POI_DEFAULT_SHOW_HEIGHT_MID) / 2;
							if (a >= contentLayoutParams.height
									&& getDefaultShowHeight() != 145) {
								scrollToBottom();
							} else {
								// A downward HIDEING_2 drag faster than 200 px/s always goes to
								// the bottom. A slower one stops at mid when the height is above
								// a.
								if (slideState == 4) {
									int v = getScrollVelocity();
									if (v > SNAP_VELOCITY) {
										scrollToBottom();
									} else {
										if (a < contentLayoutParams.height) {
											scrollToMid(Tools.dp2Px(mContext,
													midHeight));
										} else {
											scrollToBottom();
										}
									}
								} else {
									if (getDefaultShowHeight() == 145) {
										scrollToMid(Tools.dp2Px(mContext,
												midHeight));
									} else {
										scrollToBottom();
									}
								}
							}
						} else {
							scrollToBottom();
						}

					} else {
						scrollToTop();
					}

					break;
				case HIDEING:
					// An upward drag opens the panel, or stops at mid when assigned heights are on
					// and the current height is still under the mid constant.
					if (shouldScrollToContentFromUpMenu()) {
						if (isSupportAssignHeight
								&& Tools.dp2Px(mContext,
										Constant.POI_DEFAULT_SHOW_HEIGHT_MID) > contentLayoutParams.height) {
							scrollToMid(Tools.dp2Px(mContext, midHeight));
						} else {
							scrollToTop();
						}
					} else {
						// A short, slow upward drag settles at mid when the height is above half
						// the mid constant. Anything else collapses to the bottom.
						if (isSupportAssignHeight
								&& Tools.dp2Px(mContext,
										Constant.POI_DEFAULT_SHOW_HEIGHT_MID) / 2 < contentLayoutParams.height
								&& getScrollVelocity() < SNAP_VELOCITY) {
							scrollToMid(Tools.dp2Px(mContext, midHeight));
						} else {
							scrollToBottom();
						}
					}
					break;
				case DO_NOTHING:
				default:
					break;
				}
			}
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	/**
	 * status is updated even when sliding is disabled and no animation runs.
	 */
	public void scrollToTop() {
		status = Status.TOP;
		if (!isSlide)
			return;

		new UpMenuScrollTask().execute(300);
	}

	private boolean shouldScrollToUpMenu() {
		// Compares raw screen Y values, so a positive result means the finger moved down.
		return yUp - downY > 8;
	}

	private boolean shouldScrollToContentFromUpMenu() {
		// Needs an upward move, plus either more than a quarter of the screen or a fling. With
		// screenHeigh 1920, the distance threshold is 480 px.
		return ((downY - yUp > screenHeigh / 4 || getScrollVelocity() > SNAP_VELOCITY) && yUp
				- downY < 0);
	}

	private int getScrollVelocity() {
		// The units are pixels per second, matching SNAP_VELOCITY. This reads the tracker, so it
		// must run before recycleVelocityTracker.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	/**
	 * Unlike scrollToTop and scrollToMid, this runs even while sliding is disabled.
	 */
	public void scrollToBottom() {
		status = Status.BOTTOM;
		new UpMenuScrollTask().execute(-300);


	}

	/**
	 * ScrollMidTask only adds steps of 300 until it reaches the target. From a height above the
	 * target, the first step overshoots and the height snaps straight to scrollHeight.
	 */
	public void scrollToMid(int scrollHeight) {
		status = Status.MID;
		if (!isSlide)
			return;
		new ScrollMidTask(scrollHeight).execute(300);
	}

	/**
	 * When the panel is not fully open, a vertical move beyond the touch slop picks HIDEING for up
	 * and HIDEING_2 for down. When it is fully open, only a downward move with little horizontal
	 * travel starts SHOWING. The state is chosen once per gesture.
	 */
	private void checkSlideState(int bx, int by) {
		if (!isFullVisible) {
			if (!isSliding && Math.abs(by) >= touchSlop && by < 0) {
				isSliding = true;
				slideState = HIDEING;
			} else if (!isSliding && Math.abs(by) >= touchSlop && by > 0) {
				isSliding = true;
				slideState = HIDEING_2;
			}
		} else {
			if (!isSliding && Math.abs(by) >= touchSlop && by > 0
					&& Math.abs(bx) < touchSlop) {
				isSliding = true;
				slideState = SHOWING;
				// Moves the anchor from top to bottom, so shrinking the height keeps the bottom
				// edge in place.
				contentLayoutParams.addRule(ALIGN_PARENT_TOP, 0);
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(contentLayoutParams);
			}
		}
	}

	private int moveMinValue = 20;

	/**
	 * Fed every touch event, so a velocity read on ACTION_UP covers the whole gesture.
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	public boolean isShow() {
		return isFullVisible;
	}

	/**
	 * Steps of 50 make this open and hideView's close slower than the 300 px steps used after a
	 * drag.
	 */
	public void showView() {
		status = Status.TOP;
		new UpMenuScrollTask().execute(50);
	}

	public void hideView() {
		status = Status.BOTTOM;
		new UpMenuScrollTask().execute(-50);
	}

	public void toggle() {
		if (isFullVisible) {
			scrollToBottom();
		}

		else {
			scrollToTop();
		}

	}

	/**
	 * Called on every animation step so the view does not stay pressed or focused while it
	 * resizes.
	 */
	private void unFocusBindView() {
		setPressed(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	private void sleep(long second) {
		try {
			Thread.sleep(second);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on each ACTION_UP that reaches onTouch; the next event obtains a new tracker.
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * View-local coordinates of the down event, used only by onInterceptTouchEvent.
	 */
	float xDown1 = 0, yDown1 = 0;
	boolean bScrollUpDown = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScrolling = false;
			yDown = xDown = 0;
			xDown1 = ev.getX();
			yDown1 = ev.getY();
			bScrollUpDown = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float xMove = ev.getX();
			float yMove = ev.getY();

			float bx = xMove - xDown1;
			float by = yMove - yDown1;

			// Interception is decided once the vertical travel exceeds 20 dp, or at any travel
			// when the panel is at mid. For example, bx = 10 and by = -80 with a 60 px threshold
			// is intercepted because the vertical part dominates.
			if (Math.abs((int) by) > Tools.dp2Px(mContext, moveMinValue)
					|| status == Status.MID) {
				bScrollUpDown = Math.abs(bx * 1000) < Math.abs(by * 1000);
			}
			return bScrollUpDown;
		}
		return super.onInterceptTouchEvent(ev);
	}

	class UpMenuScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {

			isShowMid = false;
			contentLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			int current_Height = contentLayoutParams.height;
			// Steps by speed every 10 ms, within [minimum, max]. From 400 with speed 300 and max
			// 1200, it shows 700 and 1000, then clamps 1300 to 1200 and stops; onPostExecute
			// applies that final height.
			while (true) {
				current_Height = current_Height + speed[0];

				if (current_Height >= showMaxHeight) {
					current_Height = showMaxHeight;
					break;
				}
				if (current_Height <= Tools.dp2Px(mContext, defaultShowHeight)) {
					current_Height = Tools.dp2Px(mContext,
							defaultShowHeight);
					break;
				}
				isScrolling = true;
				publishProgress(current_Height);
				sleep(10);
			}
			// The sign of the step decides the open or closed state reported to the listener in
			// onPostExecute.
			if (speed[0] > 0) {
				isFullVisible = true;
				isScrolling = false;
			} else {
				isFullVisible = false;
			}

			slideState = DO_NOTHING;
			isSliding = false;
			return current_Height;
		}

		@Override
		protected void onProgressUpdate(Integer... bottomMargin) {
			// Runs on the UI thread, so the layout params are only applied there, not in
			// doInBackground.
			contentLayoutParams.height = bottomMargin[0];
			setLayoutParams(contentLayoutParams);
			unFocusBindView();
		}

		@Override
		protected void onPostExecute(Integer bottomMargin) {
			contentLayoutParams.height = bottomMargin;

			setLayoutParams(contentLayoutParams);
			if (upAndDownListener != null) {
				if (isFullVisible)
					upAndDownListener.onOpen();
				else
					upAndDownListener.onClose();
			}
		}
	}

	public class ScrollMidTask extends AsyncTask<Integer, Integer, Integer> {
		private int scrollHeight;

		public ScrollMidTask(int scrollHeight) {
			this.scrollHeight = scrollHeight;
		}

		@Override
		protected Integer doInBackground(Integer... speed) {
			isShowMid = true;
			contentLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			int current_Height = contentLayoutParams.height;
			// -1 is MATCH_PARENT; a fully open panel at that height starts its step count from
			// showMaxHeight.
			if (current_Height == -1 && isFullVisible) {
				current_Height = showMaxHeight;
			}
			isFullVisible = false;
			// The loop only stops once the height reaches scrollHeight, so it relies on a positive
			// step such as the 300 passed by scrollToMid.
			while (true) {
				current_Height = current_Height + speed[0];
				if (current_Height >= scrollHeight) {
					current_Height = scrollHeight;
					break;
				}

				publishProgress(current_Height);
				sleep(10);
			}

			slideState = DO_NOTHING;
			isSliding = false;
			return current_Height;
		}

		@Override
		protected void onProgressUpdate(Integer... bottomMargin) {
			contentLayoutParams.height = bottomMargin[0];
			setLayoutParams(contentLayoutParams);
			unFocusBindView();
		}

		@Override
		protected void onPostExecute(Integer bottomMargin) {
			contentLayoutParams.height = bottomMargin;
			setLayoutParams(contentLayoutParams);
			if (upAndDownListener != null) {
				// Reports the settled pixel height rather than open or close.
				upAndDownListener.onAssignHeight(bottomMargin);
			}
		}
	}

	public final Status getStatus() {
		return status;
	}
}
