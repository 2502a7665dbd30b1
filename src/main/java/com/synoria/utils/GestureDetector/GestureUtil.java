/*
 * Turns raw touch events on a map view into map gestures: single-finger drag, fling, tap, long
 * press and double tap, and two-finger zoom, rotate and vertical pan. onTouchEvent keeps the
 * pointer bookkeeping itself and, on two-finger moves, calls judgeGesture, which picks a gesture
 * once by writing it into mode and then keeps feeding that gesture. The nested listeners serve the
 * platform GestureDetector and the RotateGestureDetector built in the constructor. Most map
 * changes are wrapped in Runnables posted to CommonApplication.zorroHandler; those registered in
 * mRunnList are cancelled by removeFromHandle when a new gesture starts. mode, isStarted,
 * mCallback and the runnable list are static, so every instance shares them.
 */
package com.synoria.utils.GestureDetector;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.runnable.GestureRunnable;
import com.synoria.runnable.GestureScrollRunnable;
import com.synoria.runnable.GestureSelectPointRunnable;
import com.synoria.runnable.GestureStopRunnable;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class GestureUtil {
	/**
	 * Static, so each new instance replaces the context used by every instance for DPI, px-to-dp
	 * conversion and select-point runnables.
	 */
	private static Activity mContext;
	/**
	 * Static and replaced by each constructor; every use in this class checks it for null first.
	 */
	public static GestureCallBack mCallback;
	/**
	 * Created lazily by the first event after a release, and released again on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private VelocityTracker mVelocityTracker = null;

	/**
	 * Values written to mode. They share one number space with NONE (0) and TWO_POINTER (1), so
	 * all six values are distinct.
	 */
	public static final int ROTATE = 5;
	public static final int ZOOM = 3;
	public static final int DRAG = 2;
	public static final int PANN = 4;
	// 两指按下时的距离和角度
	private float oldDist, oldDegree;

	/**
	 * NONE on the first finger down and TWO_POINTER on the second. judgeGesture then moves it to
	 * ZOOM, PANN or ROTATE, or onScroll moves it to DRAG. stopMap and ACTION_UP branch on it.
	 */
	public static int mode = 0; // 初始状态
	/**
	 * Within this class it is only read in judgeGesture, where it gates the follow-up ZOOM and
	 * PANN posts, and it is set false by stopMap.
	 */
	public static boolean isStarted = false;

	// 无手势
	private static final int NONE = 0;
	// 两指按下
	private static final int TWO_POINTER = 1;
	// 判定缩放或旋转的最小阈值
	private static final float VALID_MIN = 0.03f;

	/**
	 * Set by onDoubleTap. It is cleared when the posted double-click runnable runs, or at once in
	 * navigation mode. While it is true, onDown neither reports a click nor cancels pending
	 * runnables.
	 */
	private boolean isDoubleClick;

	/**
	 * Wall-clock time of the second finger down. stopMap divides the total spacing change by the
	 * time since then.
	 */
	private long twoDownTime;

	/**
	 * Finger spacing at the last zoom post. Each ZOOM move compares against it and then moves it
	 * forward.
	 */
	private float scaleLenStart;

	/**
	 * 1 while the fingers spread and 0 while they pinch. stopMap passes it to scaleAnimation as
	 * the direction.
	 */
	private int scaleType;
	/**
	 * Each finger must travel more than 3 px vertically before a pan is chosen.
	 */
	private static final int PAN_Y_MIN = 3;
	/**
	 * Normaliser for rotation: a 180-degree turn scores 1.0, the same score as a 480 px spacing
	 * change.
	 */
	private static final int ROTATE_LIMIT = 180;
	public ScaleGestureDetector mScaleGestureDetector;
	public RotateGestureDetector mRotateDetector;
	public GestureDetector mGestureDetector;
	// 两指中点的墨卡托坐标
	public static MPoint downPointMecat;

	/**
	 * Screen midpoint of the two fingers at the second pointer down. It is static and stored
	 * together with its Mercator conversion.
	 */
	public static Point downPoint;

	/**
	 * Runnables that removeFromHandle can cancel. Adding, removing and clearing in this class go
	 * through the synchronized static methods below.
	 */
	public static List<Runnable> mRunnList = new ArrayList<Runnable>();

	public GestureUtil(Activity mContext, GestureCallBack callback,
			boolean isScale) {
		GestureUtil.mContext = mContext;
		this.isScale = isScale;
		GestureUtil.mCallback = callback;

		// Both listeners are inner classes, so they read and write this instance's fields as well
		// as the static state.
		mRotateDetector = new RotateGestureDetector(mContext,
				new RotateListener());
		mGestureDetector = new GestureDetector(mContext, new GestureListener());
	}

	/**
	 * True from the first finger down until a second finger lands or the gesture ends. onScroll
	 * and onLongPress act only while it is true, and ACTION_MOVE reaches judgeGesture only while
	 * it is false.
	 */
	public boolean isSinglePointer = false;
	/**
	 * Positions of finger 0 and finger 1 at the second pointer down. judgeGesture measures each
	 * finger's travel from these, not from the previous move.
	 */
	PointF point1 = new PointF();
	PointF point2 = new PointF();
	/**
	 * When false, judgeGesture never chooses PANN or ROTATE, so two fingers can only zoom.
	 */
	private boolean isRotateorPann = true;
	/**
	 * When true, pinching in is ignored once the map level is 24 or more.
	 */
	private boolean isScale;
	/**
	 * Spacing change that scores 1.0 when judging zoom against rotation; a 48 px change scores
	 * 0.1.
	 */
	private int ZOOM_LIMIT = 480;
	/**
	 * Screen DPI divided by 96, computed on the first judgeGesture call and never below 1.
	 */
	private float mDpi = 0;

	public void setIsRotatePann(boolean isRotateorPann) {
		this.isRotateorPann = isRotateorPann;
	}

	/**
	 * 获取Y方向滑动速率
	 * 
	 * @return
	 */
	private int getScrollVelocityy() {
		// Units of 10 give pixels per 10 ms, and the second argument caps each component at 10, so
		// after abs and the int cast the result lies in 0..10.
		mVelocityTracker.computeCurrentVelocity(10, 10); // 10毫秒内手指所滑过的像素个数。
		int velocity = (int) mVelocityTracker.getYVelocity();
		velocity = Math.abs(velocity);
		return velocity; // 速率
	}

	/**
	 * Same scale as getScrollVelocityy. scaleAnimation uses it to decide whether a pinch ended
	 * fast enough to animate.
	 */
	private int getScrollVelocityx() {
		mVelocityTracker.computeCurrentVelocity(10, 10); // 10毫秒内手指所滑过的像素个数。
		int velocity = (int) mVelocityTracker.getXVelocity();
		velocity = Math.abs(velocity);
		return velocity; // 速率
	}

	/**
	 * Every event goes into the tracker, including pointer downs and ups.
	 */
	private void createVelocityTracker(MotionEvent motionEvent) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(motionEvent);
	}

	/**
	 * Nulling the field makes createVelocityTracker obtain a fresh tracker on the next event.
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * Only registers the runnable for cancellation; callers still post it themselves.
	 */
	public synchronized static void addRunnable(Runnable runn) {
		mRunnList.add(runn);
	}

	/**
	 * Drops the runnable from the list without removing it from the handler. Any exception is
	 * swallowed.
	 */
	public synchronized static void removeRunnable(Runnable runn) {
		try {
			mRunnList.remove(runn);
		} catch (Exception e) {
		}
	}

	/**
	 * removeCallbacks drops only pending posts, so a runnable already running finishes. Runnables
	 * that were posted without addRunnable are not affected.
	 */
	public synchronized static void removeFromHandle() {
		for (Runnable r : mRunnList) {
			CommonApplication.zorroHandler.removeCallbacks(r);
		}
		mRunnList.clear();
	}

	/**
	 * In navigation mode 1, every touch is consumed with no gesture handling, and the refresh
	 * filter flag is cleared.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (1 == CTopWnd.GetNavigationMode()) {
			SynoriaApplication.isFilterMapReFresh = false;
			return true;
		}

		if (mCallback != null) {
			// The callback gets the unmasked action, which still carries the pointer index bits,
			// and the mode as it stood before this event.
			mCallback.callBack(event.getAction(), mode, event);
		}
		// Added before the switch so that scaleAnimation, reached from ACTION_POINTER_UP, sees a
		// velocity that includes this event.
		createVelocityTracker(event);

		// Masking strips the pointer index, so a second finger's down or up lands in the POINTER
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A fresh touch resets the gesture, cancels pending animations, stops the MapLogic run
			// and reports a click at the touch point.
			mode = NONE;
			removeFromHandle();
			MapLogic.isRunn = false;
			CTopWnd.OnClick((int) event.getX(), (int) event.getY());
			isSinglePointer = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			SynoriaApplication.isFilterMapReFresh = true;
			isSinglePointer = false;
			MapLogic.isRunn = false;
			removeFromHandle();
			point1.set(event.getX(0), event.getY(0));
			point2.set(event.getX(1), event.getY(1));
			// Fingers at (100,200) and (300,400) give a midpoint of (200,300); the casts truncate
			// fractions.
			downPoint = new Point(
					(int) ((event.getX(0) + event.getX(1)) / 2F),
					(int) ((event.getY(0) + event.getY(1)) / 2F));
			downPointMecat = CTopWnd.ScreenToMecat(downPoint.x, downPoint.y);
			mode = TWO_POINTER;
			// These baselines must be taken now, because judgeGesture scores spacing and angle
			// change against them and stopMap times the pinch from twoDownTime.
			twoDownTime = System.currentTimeMillis();
			oldDist = spacing(event);
			oldDegree = getDegrees(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isSinglePointer = false;
			Debuglog.i("pointerCount", "ACTION_UP)  ");
			// Only a single-finger drag posts a final scroll, type 2, at the lift point.
			// Two-finger gestures are finished at ACTION_POINTER_UP.
			if (mode == DRAG) {

				if (CTopWnd.GetNavigationMode() == 0) {
					GestureScrollRunnable gestureScrollRunnable = new GestureScrollRunnable(
							new PointF(event.getX(), event.getY()), 0, 0, 2);
					CommonApplication.zorroHandler.post(gestureScrollRunnable);
				}
			}
			recycleVelocityTracker();
			break;
		// The first of two fingers lifting: the callback hears which mode ended, then stopMap
		// finishes that gesture.
		case MotionEvent.ACTION_POINTER_UP:
			if (CTopWnd.GetNavigationMode() == 0) {
				if (mCallback != null) {
					mCallback.upCallBack(mode);
				}
				stopMap(event);
			}

			break;
		case MotionEvent.ACTION_MOVE:

			// Single-finger moves are left to GestureListener.onScroll.
			if (!isSinglePointer) {
				if (CTopWnd.GetNavigationMode() == 0) {
					judgeGesture(event);
				}

			}
			break;
		}

		return true;

	}

	/**
	 * Until a gesture is chosen, each move scores both fingers' travel, the spacing change and the
	 * angle change, and may set mode to PANN, ZOOM or ROTATE. Once mode is PANN or ZOOM, later
	 * moves only feed that gesture. Once mode is ROTATE, moves are left to RotateListener.
	 */
	private void judgeGesture(MotionEvent motionEvent) {

		// At 192 dpi mDpi is 2; at 120 dpi it is 1.25; below 96 dpi it is raised to 1.
		if (mDpi < 1) {
			mDpi = Tools.getetScreenDPI(mContext) / 96f;

			if (mDpi < 1) {
				mDpi = 1;
			}

		}
		try {
			// Total travel of each finger since the second pointer down, truncated to whole
			// pixels.
			int pan_X = (int) (motionEvent.getX(0) - point1.x);
			int pan_Y = (int) (motionEvent.getY(0) - point1.y);
			int pann_X = (int) (motionEvent.getX(1) - point2.x);
			int pann_Y = (int) (motionEvent.getY(1) - point2.y);

			// Only the first finger's vertical travel is posted, and only while
			// isStarted is true.
			if (mode == PANN) {
				// pan_Y is measured from point1, which is not updated here, so each post carries
				// finger 0's total vertical travel, not the step since the last move.
				if (isStarted) {
					removeFromHandle();
					GestureRunnable gestureRunable = new GestureRunnable(motionEvent, pan_Y, PANN, 1);
					CommonApplication.zorroHandler.post(gestureRunable);
				}

			} else if (mode == ROTATE) {
				// 旋转中不处理
			} else {
				if (mode == ZOOM) {
					if (isStarted) {
						float newDist1 = spacing(motionEvent);

						// Compared with the last posted spacing, so scaleType follows the
						// direction of the latest move only.
						float zoomValueNew = newDist1 / scaleLenStart;
						if (zoomValueNew > 1) {
							scaleType = 1;
						} else {
							scaleType = 0;
						}

						// A pinch-in step first cancels registered runnables. With isScale at
						// level 24 or more it then returns before scaleLenStart is updated, so the
						// next move is measured against the same baseline.
						if (newDist1 < scaleLenStart) {
							removeFromHandle();

							if (isScale && (int) CTopWnd.GetLevel() >= 24) {
								return;

							}

						}

						// scaleLenStart 200 and a new spacing of 220 give scaleType 1, a post of
						// 220, and a new baseline of 220.
						scaleLenStart = newDist1;
						GestureRunnable gestureRunable = new GestureRunnable(
								motionEvent, newDist1, mode, 1);                                
						CommonApplication.zorroHandler.post(gestureRunable);
					}

				} else {

					// alX holds finger 0's vertical travel and alY its horizontal travel.
					int alX = Math.abs(pan_Y);
					int alY = Math.abs(pan_X);

					float zoomVale = 0;
					float degreeVale = 0;

					// A pan needs both fingers moving more vertically than horizontally, in the
					// same vertical direction (positive product), and each more than 3 px. Finger
					// 0 moving (1,10) and finger 1 moving (2,8) qualifies.
					if (alX > alY && Math.abs(pann_Y) > Math.abs(pann_X)
							&& pan_Y * pann_Y > 0
							&& Math.abs(pan_Y) > PAN_Y_MIN
							&& Math.abs(pann_Y) > PAN_Y_MIN) {

						Debuglog.i("pointerCount", "onPann-----=");
						// Posts the pan start with value 0 and type 0. When isRotateorPann is
						// false, mode stays unchosen and the next move is tested again.
						if (isRotateorPann) {
							mode = PANN;
							removeFromHandle();
							GestureRunnable gestureRunable = new GestureRunnable(
									motionEvent, 0f, 4, 0);
							CommonApplication.zorroHandler
									.post(gestureRunable);
						}

					} else {
						float newDist = spacing(motionEvent);
						// Spacing going from 300 to 348 gives 48 / 480 = 0.1.
						float offsetXY = newDist - oldDist;
						if (offsetXY != 0) {
							zoomVale = Math.abs(offsetXY / ZOOM_LIMIT);
						} else {
							zoomVale = 0;
						}

						// atan2 gives -180..180 degrees, so the difference is wrapped back into
						// -180..180 when the finger pair crosses that boundary. The int cast
						// truncates, so 0.9 degrees becomes 0.
						float degreeDiff = getDegrees(motionEvent) - oldDegree;
						if (degreeDiff > 180) {
							degreeDiff -= 360;
						} else if (degreeDiff < -180) {
							degreeDiff += 360;
						}
						int degree = (int) degreeDiff;

						// A 9-degree turn gives 9 / 180 = 0.05.
						if (Math.abs(degree) > 0) {
							degreeVale = Math.abs(degree / (float) ROTATE_LIMIT);
						} else {
							degreeVale = 0;
						}

						// The threshold is tested on the raw zoom score, but the
						// zoom-versus-rotate choice uses the DPI-scaled score. With mDpi 2, zoom
						// 0.1 and rotation 0.05, the threshold passes, 0.05 is not greater than
						// 0.05, and rotation is chosen.
						float maxVale = Math.max(zoomVale, degreeVale);

						zoomVale = zoomVale / mDpi;

						if (maxVale > VALID_MIN) {
							if (zoomVale > degreeVale) {
								mode = ZOOM;
								// Resets the zoom baseline to the current spacing. The start post
								// carries oldDist with type 0, and scaleType compares against the
								// spacing at the second finger down.
								scaleLenStart = spacing(motionEvent);

								float zoomValueNew = scaleLenStart / oldDist;
								if (zoomValueNew > 1) {
									scaleType = 1;
								} else {
									scaleType = 0;
								}
								removeFromHandle();
								GestureRunnable gestureRunable = new GestureRunnable(
										motionEvent, oldDist, mode, 0);
								CommonApplication.zorroHandler
										.post(gestureRunable);
							} else {
								// When isRotateorPann is false and rotation wins, no mode is set,
								// so the pair is classified again on the next move.
								if (isRotateorPann) {
									mode = ROTATE;

								}
							}

						}
					}
				}
			}

		} catch (Exception e) {
			// getX(1) throws if the event has fewer than two pointers. Any exception only skips
			// this move.
			e.printStackTrace();
		}
	}

	/**
	 * 触摸两点间距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x;
		float y;

		// Euclidean distance between pointers 0 and 1: (0,0) and (30,40) give 50. An event without
		// a second pointer gives 0.
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
		}
		return 0;

	}

	private float getDegrees(MotionEvent event) {
		float x;
		float y;
		double degree = 0;

		// Angle of pointer 0 as seen from pointer 1, in -180..180 degrees. Pointer 1 at (10,0)
		// with pointer 0 at (0,0) gives atan2(0,-10) = 180. An IllegalArgumentException gives 0.
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
			degree = (float) Math.toDegrees(Math.atan2(y, x));
		} catch (IllegalArgumentException e) {

		}

		return (float) degree;
	}

	private float getRadian(MotionEvent motionEvent) {
		double desX = 0;
		double desy = 0;
		// The same angle as getDegrees, but in radians and logged. Any exception gives 0.
		try {
			desX = motionEvent.getX(0) - motionEvent.getX(1);
			desy = motionEvent.getY(0) - motionEvent.getY(1);
			Debuglog.i("twoFingler", "getRadian ="
					+ (float) Math.atan2(desy, desX));
			double radian = Math.atan2(desy, desX);
			return (float) radian;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return 0;
	}

	// two finger up to stop map
	private void stopMap(MotionEvent event) {
		// Milliseconds since the second finger down; stopMap divides the total spacing change by
		// this.
		long disTimeTwo = System.currentTimeMillis() - twoDownTime;
		float disScaleTotal = 0;
		switch (mode) {
		case ZOOM:
			removeFromHandle();

			// getX() and getY() read pointer 0, which may be the finger that is lifting.
			CTopWnd.OnClick((int) event.getX(), (int) event.getY());
			disScaleTotal = (spacing(event) - oldDist);
			// Spacing going from 300 to 500 over 400 ms gives a speed of 0.5 px per ms.
			float speedScale = disScaleTotal / disTimeTwo;

			scaleAnimation(Math.abs(speedScale), scaleType);

			// ZOOM, PANN and ROTATE each clear isStarted. DRAG and any other mode leave all state
			// as it is.
			isStarted = false;

			break;
		case PANN:
			removeFromHandle();
			// Pan and rotate end by posting a stop runnable tagged with their mode.
			GestureStopRunnable panStop = new GestureStopRunnable(PANN);
			CommonApplication.zorroHandler.post(panStop);
			isStarted = false;
			break;
		case ROTATE:
			removeFromHandle();
			GestureStopRunnable ge = new GestureStopRunnable(ROTATE);
			CommonApplication.zorroHandler.post(ge);
			isStarted = false;
			break;
		case DRAG:
			break;

		}
	}

	private void scaleAnimation(float speed, final int orientation) {
		// Read here, before anything is posted, so the velocity reflects the moment the finger
		// lifted.
		int velocitx = getScrollVelocityx();

		Debuglog.i("scaleanimation", "velocitx==" + velocitx);
		removeFromHandle();
		// The outer runnable reads the map angle on the handler's thread, then posts the real zoom
		// step. The zoom step is registered so that a new gesture can cancel it.
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				final float angle = CTopWnd.GetAngle();
				if (orientation == 1) {// 是放大
					// Speed 0.5 rounds up to 1 and gives 0.5 levels; speed 1.3 rounds up to 2 and
					// gives 1.0 level.
					final float levelTotal = (float) (Math.ceil(speed) * 0.5);
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Spreading lowers the level number: level 15 and 0.5 give 14.5. The
							// animation runs only if the result is at least 1 and the x velocity
							// exceeds 1.
							float currLevel = CTopWnd.GetLevel() - levelTotal;
							MPoint positionPoint = CTopWnd.GetPosition();

							if (currLevel >= 1 && velocitx > 1) {
								Debuglog.i("scaleanimation", "是放大==start"
										+ orientation);
								CTopWnd.ChangeMapAnimation(positionPoint.x,
										positionPoint.y, angle, currLevel,
										4);
							}
							// Ending the zoom, clearing the filter flag and notifying the callback
							// happen whether or not the animation ran.
							CTopWnd.OnMapEndZoom();
							SynoriaApplication.isFilterMapReFresh = false;
							if (mCallback != null) {
								mCallback.onGestureEnd(ZOOM);
							}

						}
					};
					addRunnable(runnable);
					CommonApplication.zorroHandler.post(runnable);

				} else if (orientation == 0) {
					final float levelTotal = (float) (Math.ceil(speed) * 0.5);
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Pinching raises the level number, and the animation runs only while
							// the result stays at 27 or below.
							float currLevel = CTopWnd.GetLevel() + levelTotal;
							if (currLevel <= 27 && velocitx > 1) {
								MPoint positionPoint = CTopWnd.GetPosition();
								Debuglog.i("scaleanimation", "是缩小==start"
										+ orientation);
								CTopWnd.ChangeMapAnimation(positionPoint.x,
										positionPoint.y, angle, currLevel,
										4);
							}

							Debuglog.i("scaleanimation", "是缩小OnMapEndZoom==start"
									+ orientation);
							CTopWnd.OnMapEndZoom();
							SynoriaApplication.isFilterMapReFresh = false;
							if (mCallback != null) {
								mCallback.onGestureEnd(ZOOM);
							}

						}
					};
					addRunnable(runnable);
					CommonApplication.zorroHandler.post(runnable);
				}
			}
		});

	}

	public static void setPosition() {

	}

	/**
	 * Applies live rotation steps while two fingers turn, and a decaying turn when the rotation
	 * ends.
	 */
	private class RotateListener implements RotateGestureDetector.OnRotateGestureListener {

		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			if (1 == CTopWnd.GetNavigationMode()) {
				SynoriaApplication.isFilterMapReFresh = false;
				return true;
			}

			// Any mode other than ZOOM or PANN qualifies, so steps can apply before judgeGesture
			// settles on ROTATE. The gesture must not be sloppy, must be in progress, and the step
			// must have an absolute size below 6.
			if (!(mode == ZOOM || mode == PANN
					|| detector.isSloppyGesture(detector.mCurrEvent) || !detector
						.isInProgress()|| Math.abs(detector.getRotationDelta())>=6.0)) {
				Debuglog.i("pointerCount",
						"onRotate mode="
								+ mode
								+ detector.getRotationDegreesDelta()
								+ ",ratl="
								+ (detector.getRotationDelta()));
				Runnable angleRunnable = new Runnable() {
					@Override
					public void run() {
						SynoriaApplication.isFilterMapReFresh = true;
						// The delta is read from the detector when the runnable runs, not when it
						// was posted.
						CTopWnd.SetAngle((float) (CTopWnd.GetAngle() + (detector
								.getRotationDelta())));
						CTopWnd.Apply();
						SynoriaApplication.m_topWnd
								.JavaUpdate(0);
					}
				};
				// Registered so that the next gesture start cancels steps that have not yet run.
				addRunnable(angleRunnable);
				CommonApplication.zorroHandler.post(angleRunnable);

			}
			return true;
		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {
			if (1 == CTopWnd.GetNavigationMode()) {
				SynoriaApplication.isFilterMapReFresh = false;
				return;
			}

			// Inertia is added only when rotation was the chosen gesture and the last step was
			// below 6.
			if (mode == ROTATE&& Math.abs(detector.getRotationDelta())<6.0) {
				
				Debuglog.i("pointerCount",
						"onRotateEnd =");
				 
				// Inertia is ten times the last step. Any value beyond plus or minus 2π is
				// replaced by 2π with the same sign.
				double disangleXY=detector.getRotationDelta()*10;
				// A last step of 0.3 gives 3.0; a step of 0.8 gives 8.0, which is replaced by 2π,
				// about 6.28.
				if(disangleXY>2*Math.PI||disangleXY<-2*Math.PI){
					disangleXY=Math.signum(disangleXY)*2*Math.PI;
				}
							 
					Debuglog.i("pointerCount",
							"dd ="
									+ detector.getRotationDegreesDelta()
									+ ",ratl="
									+ (detector.getRotationDelta()));
					final double dd=disangleXY;
					Runnable runnable1 = new Runnable() {
						@Override
						public void run() {
							MPoint point = CTopWnd.GetPosition();
							float angle = (float) (CTopWnd.GetAngle()
									+ dd);
							 
							Debuglog.i("onRotateEnd", "disangle ="
									+ dd+",degree="+detector
									.getRotationDegreesDelta()+",angle="+angle);
							// Animates to the same centre and level, at the current angle plus the
							// inertia.
							CTopWnd.ChangeMapZoomAndRotaionAnimation(point.x,point.y, angle,
									CTopWnd.GetLevel(), 4);
							
							if (mCallback!=null) {
								mCallback.onGestureEnd(ROTATE);
							}
							SynoriaApplication.isFilterMapReFresh = false;

						}
					};	 
					addRunnable(runnable1);
					CommonApplication.zorroHandler.post(runnable1);

			}  
		}

		@Override
		public boolean onRotateBegin(RotateGestureDetector detector) {
			return true;
		}

	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {// -----------内部类-----------GestureListener
		/**
		 * Time of the last single-finger down. onScroll passes the milliseconds since then to each
		 * scroll post.
		 */
		private long mClickTime;
		/**
		 * Reset on each down. The first onScroll only starts the scroll; later calls post
		 * positions.
		 */
		private boolean isStartScroll;

		@Override
		public boolean onDown(MotionEvent event) {
			if (event.getPointerCount() == 1) {
				isStartScroll = false;
				mClickTime = DateUtils.getCurrTime();
				// Skipped during a double tap so that a pending double-click zoom is not
				// cancelled.
				if (!isDoubleClick) {
					removeFromHandle();
					MapLogic.isRunn = false;
					CTopWnd.OnClick((int) event.getX(), (int) event.getY());
				}

				Debuglog.i("pointerCount", "onDown :单击，触摸屏按下时立刻触发");
			}

			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			Debuglog.i("pointerCount",
					"onShowPress:短按，触摸屏按下后片刻后抬起，会触发这个手势，如果迅速抬起则不会  ");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Debuglog.i("pointerCount",
					"onSingleTapUp:抬起，手指离开触摸屏时触发(长按、滚动、滑动时，不会触发这个手势)  ");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (1 == CTopWnd.GetNavigationMode()) {
				SynoriaApplication.isFilterMapReFresh = false;
				return true;
			}

			// Writes DRAG into the shared mode, which ACTION_UP and onFling depend on.
			if (isSinglePointer) {
				GestureUtil.mode = DRAG;
				if (mCallback != null) {
					mCallback.callBack(e2.getAction(), DRAG, e2);
				}
				if (e1 != null && e2 != null) {
					removeFromHandle();
					if (!isStartScroll) {
						// 开始滚动
						SynoriaApplication.isFilterMapReFresh = true;
						// Only the first scroll event starts the map scroll. Later events post the
						// current point as type 1 with the elapsed time since the down.
						CTopWnd.OnMapStartScroll((int) e2.getX(),
								(int) e2.getY());
						isStartScroll = true;
					} else {
						MapLogic.isRunn = false;
						long timeDis = DateUtils.getCurrTime() - mClickTime;
						Debuglog.i("pointerCount", "onScroll:滚动 e1x=" + e1.getX()
								+ ",e1y=" + e1.getY() + ",e2x=" + e2.getX()
								+ ",e2y=" + e2.getY() + ",distanceX="
								+ distanceX + ",distanceY=" + distanceY
								+ ",timeDis=" + timeDis);
						GestureScrollRunnable gesture = new GestureScrollRunnable(
								new PointF(e2.getX(), e2.getY()),
								(int) timeDis, 0, 1);
						CommonApplication.zorroHandler.post(gesture);
					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
			if (isSinglePointer) {
				removeFromHandle();
				Debuglog.i("pointerCount",
						"onLongPress:长按，触摸屏按下后既不抬起也不移动，过一段时间后触发 ");
				 // A long press posts a select-point runnable of type 1; a confirmed single tap
				 // posts type 0.
				 GestureSelectPointRunnable gestureSelectPointRunnable =new GestureSelectPointRunnable(mContext,motionEvent.getX(),motionEvent.getY(),mCallback,1);
				 CommonApplication.zorroHandler.post(gestureSelectPointRunnable);
			}

		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
				final float velocityY) {
			if (e1 != null && e2 != null) {
				Debuglog.i("pointerCount", " obFling e1x=" + e1.getX()
						+ ",e1y=" + e1.getY() + ",e2x=" + e2.getX() + ",e2y="
						+ e2.getY() + ",onFling:velocityX=" + velocityX
						+ ", dp:" + Tools.px2Dp(mContext, velocityX)
						+ ",velocityY=" + velocityY + ", dp:"
						+ Tools.px2Dp(mContext, velocityY));

				// Flings slower than 200 dp per second on both axes are ignored.
				if ((Math.abs(Tools.px2Dp(mContext, velocityX)) <= 200)
						&& (Math.abs(Tools.px2Dp(mContext, velocityY)) <= 200)) {
					return true;
				}
				// At least one axis must have moved in the same direction as its velocity, or the
				// fling is dropped.
				if (!((e2.getX() - e1.getX()) * velocityX > 0 || (e2.getY() - e1
						.getY()) * velocityY > 0)) {

					return true;
				}

				if (1 == CTopWnd.GetNavigationMode()) {
					SynoriaApplication.isFilterMapReFresh = false;
					removeFromHandle();
					return true;
				}
				// Only a single-finger drag turns into a fling animation.
				if (mode == DRAG) {
					SynoriaApplication.isFilterMapReFresh = true;
					if (!isStartScroll) {
						CTopWnd.OnMapStartScroll((int) e2.getX(),
								(int) e2.getY());
						isStartScroll = true;
					}
					Debuglog.i("OnMapStartScroll", "onFling");
					removeFromHandle();
					if (mCallback != null) {
						mCallback.callBack(e2.getAction(), DRAG, e2);
					}
					final float e1X = e1.getX();
					final float e1Y = e1.getY();
					final int e2X = (int) e2.getX();
					final int e2Y = (int) e2.getY();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							float time = 0.5f;
							Debuglog.i("pointerCount", "onFling animation start elx="
									+ e1X + ",ely=" + e1Y);

							// Distance is half a second of velocity: 1000 px per second moves 500
							// px.
							float disX = velocityX * time;
							float disY = velocityY * time;
							MPoint positionPoint = CTopWnd.GetPosition();

							/**
							 * 先求出当前的鼠标位置和滑动后的点，看下其点densi是否需要屏幕移动偏移多少
							 */
							MPoint p = CTopWnd.MecatToScreen(
									positionPoint.x,
									positionPoint.y);
							float sx = p.x + disX;
							float sy = p.y + disY;
							// Shifts the map centre's screen point by the fling distance and
							// converts the shift back into a Mercator offset, which is added to
							// the centre.
							MPoint pt = CTopWnd.GetMapOffsetByScreenPoint(
									(int) (p.x), (int) (p.y), (int) sx,
									(int) sy);
							// In panoramic mode the scroll is ended without moving the map.
							if (!CTopWnd.GetPanoramicMode()) {
								CTopWnd.ChangeMapAnimation(positionPoint.x
										+ pt.x, positionPoint.y + pt.y,
										CTopWnd.GetAngle(), CTopWnd.GetLevel(),
										4);

								CTopWnd.OnMapEndScroll(e2X,
										e2Y, 0);
							} else {

								CTopWnd.OnMapEndScroll(e2X,
										e2Y, 0);

							}

							Debuglog.i("pointerCount", "onFling animation end");
							SynoriaApplication.isFilterMapReFresh = false;
							if (mCallback != null) {
								mCallback.onGestureEnd(DRAG);
							}

						}
					};
					addRunnable(runnable);
					CommonApplication.zorroHandler.post(runnable);
					if (mCallback != null) {
						// Called right after posting, before the fling runnable has run.
						mCallback.onScrollEnd();
					}

				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			removeFromHandle();
			Debuglog.i("pointerCount",
					"onSingleTapConfirmed:单击确认，即很快的按下并抬起，但并不连续点击第二下 ");
			// Reached only once the double-tap timeout has passed without a second tap.
			GestureSelectPointRunnable gestureSelectPointRunnable = new GestureSelectPointRunnable(mContext,event.getX(),event.getY(),mCallback,0);
			CommonApplication.zorroHandler
					.post(gestureSelectPointRunnable);
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			// Set before the navigation check, and cleared on that early return.
			isDoubleClick = true;
			removeFromHandle();
			if (1 == CTopWnd.GetNavigationMode()) {
				SynoriaApplication.isFilterMapReFresh = false;
				isDoubleClick = false;
				return false;
			}
			Debuglog.i("pointerCount",
					"onDoubleTap:双击，手指在触摸屏上迅速点击第二下时触发");
			doubleClick();

			if (mCallback != null) {
				mCallback.doubleClick();
			}
			// The base class returns false.
			return super.onDoubleTap(motionEvent);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			if (1 == CTopWnd.GetNavigationMode()) {
				SynoriaApplication.isFilterMapReFresh = false;
				return false;
			}
			Debuglog.i("pointerCount",
					"onDoubleTapEvent:双击的按下跟抬起各触发一次  ");
			return false;
		}
	}

	/**
	 * Zooms by two levels, never below level 1: level 2.5 becomes 1. The runnable is posted at the
	 * front of the queue so it runs ahead of work already queued, and it clears isDoubleClick when
	 * it runs.
	 */
	public void doubleClick() {
		Runnable doubleClickRunnable = new Runnable() {
			@Override
			public void run() {
				float currLevel = CTopWnd.GetLevel() - 2;
				if (currLevel < 1) {
					currLevel = 1;
				}
				MPoint positionPoint = CTopWnd.GetPosition();
				CTopWnd.javaChangeMapAnimation(positionPoint.x,
						positionPoint.y, CTopWnd.GetAngle(), currLevel,
						4);
				Debuglog.i("doubleClick",
						"currLevel:=" + currLevel);
				isDoubleClick = false;
			}
		};
		addRunnable(doubleClickRunnable);
		CommonApplication.zorroHandler.postAtFrontOfQueue(doubleClickRunnable);
	}

}
