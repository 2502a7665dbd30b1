/*
 * Turns raw touch events on a map view into one-finger scroll, tap, double-tap and long-press
 * work, and into two-finger pan, zoom or rotate work, all run as runnables posted to
 * CommonApplication.zorroHandler. onTouchEvent switches on the masked action. ACTION_MOVE with two
 * fingers goes to judgeGesture, which picks one gesture and then streams updates for it.
 * ACTION_POINTER_UP calls stopMap to post a stop runnable. The static mode, isScroll, isOneLong
 * and isStarted are shared by all instances, and this class resets those flags but never sets them
 * true.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.runnable.GestureRunnable;
import com.synoria.runnable.GestureScrollRunnable;
import com.synoria.runnable.GestureSelectPointRunnable;
import com.synoria.runnable.GestureStopRunnable;

import java.util.ArrayList;
import java.util.List;

public class GestureHandler {
	/**
	 * Mode values; stopMap writes 0 (NONE), and TWO_POINTER means two fingers are down but no
	 * gesture has been chosen yet.
	 */
	private static final int NONE=0;
	private static final int TWO_POINTER=1;
	private static final int DRAG=2;

	public static final int ZOOM=3;
	public static final int PANN=4;
	public static final int ROTATE=5;
	/**
	 * The larger of the zoom and rotate fractions must exceed this before a move frame counts
	 * toward choosing a gesture.
	 */
	private static final float VALID_MIN=0.03f;
	/**
	 * A gesture is chosen on the sixth qualifying frame, because the count must go above five.
	 */
	private static final int JUDGE_TIMES=5;

	
	private static final int ROTATE_LIMIT=180;
	/**
	 * A change in finger spacing of this many pixels maps to a zoom fraction of 1, so a 48 px
	 * change gives 0.1.
	 */
	private int ZOOM_LIMIT=480;
	/**
	 * For a two-finger pan, each finger must move more than 5 whole pixels vertically.
	 */
	private static final int PAN_Y_MIN=5;



	private int judgeCount;
	private long lastUpTime;
	/**
	 * The most milliseconds allowed between two consecutive ups for them to count as a double tap.
	 */
	private final long timeDis=300L;
	private long mClickTime;
	/**
	 * The longest press in milliseconds that counts as a tap; it is also the delay before the tap
	 * runnable runs.
	 */
	private final long clickTimeDis=300L;


	/**
	 * Finger positions captured at ACTION_POINTER_DOWN; judgeGesture measures each finger's
	 * movement from these.
	 */
	PointF point1=new PointF();
	PointF point2=new PointF();

	/**
	 * Finger spacing from the previous ZOOM frame; it starts at 0 and is compared to the current
	 * spacing to detect pinching in.
	 */
	private float scaleLenStart;
	private float oldDegree;
	private float oldRadian;
	private float oldDist;
	private float mLastX=0;
	private float mLastY=0;
	private float downX;
	private float downY;
	

	private boolean isRotateorPann=true;
	private boolean isScale=false;
	private boolean isDoubleFinger=false;
	/**
	 * Set by an up that may be the first tap of a double tap.
	 */
	private boolean isEffectClickToDouble=false;

	public static int mode;
	public static List<Runnable> mRunnList = new ArrayList<Runnable>();
	public static boolean isScroll=false;
	public static boolean isOneLong = false;
	public static boolean isStarted = false;
	private GestureCallBack callback;
	private Activity mActivity;
	/**
	 * Ratio of screen DPI to 96, worked out on first use by judgeGesture and kept at 1 or more.
	 */
	private float mDpi = 0;

	/**
	 * ctx is cast to Activity, so any other Context throws ClassCastException here.
	 */
	public GestureHandler(GestureCallBack callBack, Context ctx, boolean isScale)
	{
		callback = callBack;
		mActivity = (Activity)ctx;
		this.isScale = isScale;
	}

	public synchronized static void addRunnable(Runnable runnable)
	{
		mRunnList.add(runnable);
	}

	public synchronized static void removeRunnable(Runnable runnable)
	{
		try {
			mRunnList.remove(runnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes each runnable in mRunnList from zorroHandler's queue, then empties the list.
	 */
	public synchronized void removeFromHandle()
	{
		for(Runnable runn:mRunnList)
		{
			CommonApplication.zorroHandler.removeCallbacks(runn);
		}
		mRunnList.clear();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		try {
			if(callback != null)
			{
				// The callback gets every raw event with the mode as it stood before this event
				// changes it.
				callback.callBack(event.getAction(), mode, event);
			}
			// The mask strips the pointer-index bits, so the POINTER_DOWN and POINTER_UP cases
			// match whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			{
				downY = event.getY();
				downX = event.getX();
				removeFromHandle();
				MapLogic.isRunn = false;
				CTopWnd.OnClick((int)event.getX(),(int)event.getY());
				mode = DRAG;
				mLastX=event.getX();
				mLastY=event.getY();
				mClickTime = DateUtils.getCurrTime();
				
				// Posted to run after 1000 ms with the down position and flag 1; the tap path on
				// up posts the same class with flag 0.
				GestureSelectPointRunnable runn = new GestureSelectPointRunnable(mActivity, mLastX, mLastY, callback, 1);
				CommonApplication.zorroHandler.postDelayed(runn, 1000);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The up that ends a two-finger gesture only clears isDoubleFinger, so it never
				// becomes a tap or a double tap.
				if(!isDoubleFinger)
				{
					// Despite its name, this is the time of this up: clickEspTime is the gap since
					// the previous up, and thisClickTime is how long the finger was held.
					long downTime = DateUtils.getCurrTime();
					long clickEspTime = downTime - lastUpTime;

					lastUpTime = downTime; 
					removeFromHandle();
					long thisClickTime = downTime - mClickTime;
					
					// The checks run in order: long press, end of scroll, double tap, then tap.
					if(isOneLong)
					{
						isOneLong = false;
						isEffectClickToDouble = false;
					}
					else if(isScroll)
					{
						isEffectClickToDouble = false;
						isScroll = false;
						removeFromHandle();
						GestureScrollRunnable runn = new GestureScrollRunnable(new PointF(event.getX(), event.getY()), (int)thisClickTime, 0, 2);
						CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
						if(callback!= null)
						{
							callback.onScrollEnd();
						}
					}
					else if(clickEspTime < timeDis && isEffectClickToDouble)
					{
						isEffectClickToDouble = false;
						if(callback != null)
						{
							callback.doubleClick();
						}
						GestureScrollRunnable runn = new GestureScrollRunnable(new PointF(event.getX(), event.getY()), 0, 1, 2);
						CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
					}
					else 					
					{
						// Arms a possible double tap; only a press shorter than 300 ms posts the
						// delayed tap runnable.
						isEffectClickToDouble = true;
						if (thisClickTime < clickTimeDis) {
					
	
							removeFromHandle();
							
							GestureSelectPointRunnable runn = new GestureSelectPointRunnable(mActivity, mLastX, mLastY, callback, 0);
							CommonApplication.zorroHandler.postDelayed(runn, clickTimeDis);
						}

					}
				}
				else {
					isDoubleFinger = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				MapLogic.isRunn = false;
				removeFromHandle();
				// Baselines for judgeGesture: both finger positions, plus the spacing and angle
				// between them.
				point1.set(event.getX(0), event.getY(0));
				point2.set(event.getX(1), event.getY(1));
				mode=TWO_POINTER;
				oldDist= spacing(event);
				oldRadian = getRadian(event);
				oldDegree = getDegrees(event);
				break;
			case MotionEvent.ACTION_MOVE:
				
				MapLogic.isRunn = false;

				float x = event.getX();
				float y = event.getY();
				float distance = 0.0F;
				float dx = x-mLastX;
				float dy = y-mLastY;
				float fdx = x-downX;
				float fdy = y-downY;
				
				distance = (float) Math.sqrt(dx*dx+dy*dy) ;
				float fdistance =(float) Math.sqrt(fdx*fdx+fdy*fdy);
				// One finger: after isScroll is set, each move posts a scroll update (phase 1)
				// with the elapsed ms. Before that, moving more than 7 dp from the down point
				// posts the start (phase 0). Phase 2 is posted on up.
				if(mode == DRAG)
				{
					if(isScroll)
					{
						long thisClickTime = DateUtils.getCurrTime() - mClickTime;
						removeFromHandle();
						GestureScrollRunnable runn = new GestureScrollRunnable(new PointF(event.getX(), event.getY()), (int)thisClickTime, 0, 1);
						CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
					}
					else if(fdistance > Tools.dp2Px(mActivity, 7))
					{
						removeFromHandle();
						GestureScrollRunnable runn = new GestureScrollRunnable(new PointF(event.getX(), event.getY()), 0, 0, 0);
						CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
					}
				}
				else
				{
					// Any other mode means two fingers, so the one-finger scroll flag is cleared.
					isScroll = false;
					judgeGesture(event);
				}
				// The last move position is what the tap runnable on up receives.
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isDoubleFinger = true;
				if(callback != null)
				{
					callback.upCallBack(mode);
				}
				// Ends a zoom, pan or rotate; a gesture that was never chosen leaves mode at
				// TWO_POINTER.
				stopMap();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/** 
	 * 两点的距离 
	 */  
	private float spacing(MotionEvent event) {  

		try {
			// Returns 0 when pointer index 1 is not present.
			float x = event.getX(0) - event.getX(1);  
			float y = event.getY(0) - event.getY(1);  
			return (float)Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException ex) {
			return 0;
		}
	}  


	/**   
	 * 取旋转角度   
	 */ 
	private float getDegrees(MotionEvent event) {  
		try {
			double delta_x = (event.getX(0) - event.getX(1));  
			double delta_y = (event.getY(0) - event.getY(1));  
			// atan2 gives the angle of the line from finger 1 to finger 0, from -180 to 180
			// degrees.
			double radians = Math.atan2(delta_y, delta_x);  
			return (float) Math.toDegrees(radians);
		} catch (IllegalArgumentException ex) {
			return 0;
		}

	}

	/**
	 * The same angle as getDegrees, in radians from -π to π.
	 */
	private float getRadian(MotionEvent event)
	{
		
		try {
			double delta_x = (event.getX(0) - event.getX(1));  
			double delta_y = (event.getY(0) - event.getY(1));  
			double radians = Math.atan2(delta_y, delta_x);  
			return (float)radians; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}


	private void judgeGesture(MotionEvent event)
	{
		//调用dp值 计算相应的event值
		if(mDpi < 1)
		{
			mDpi = Tools.getetScreenDPI(mActivity);
			// For example, 240 dpi gives 2.5, while 72 dpi gives 0.75, which is raised to 1.
			mDpi = mDpi / 96;
			if(mDpi < 1)
				mDpi = 1;

		}
		
		try {
			
			// The "up" values hold x movement and the "left" values hold y movement, each cut to a
			// whole pixel.
			int point1up=(int)(event.getX(0)-point1.x);
			int point1left=(int)(event.getY(0)-point1.y);
			
			int point2up=(int)(event.getX(1)-point2.x);
			int point2left=(int)(event.getY(1)-point2.y);

			if(mode == PANN)
			{
				if(isStarted)
				{
					removeFromHandle();
					// A pan streams the first finger's vertical movement since POINTER_DOWN, with
					// phase 1.
					GestureRunnable runn = new GestureRunnable(event, point1left, mode , 1);
					CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
				}
			}
			else if(mode == ROTATE)
			{
				if(isStarted)
				{
					removeFromHandle();
					// A rotation streams the current absolute angle in radians, not the change.
					GestureRunnable runn = new GestureRunnable(event, getRadian(event), mode , 1);
					CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
					if(callback != null)
					{
						callback.onRotating();
					}
				}
			}
			else if(mode == ZOOM)
			{
				if(isStarted)
				{
					float distance = spacing(event);
					//判断是缩小
					if(distance < scaleLenStart)
					{
						removeFromHandle();
						// At level 24 or above with isScale set, a pinch-in frame is dropped and
						// scaleLenStart is left unchanged.
						if(isScale && (int)(CTopWnd.GetLevel()) >= 24)
						{
							return;
						}
					}
					scaleLenStart = distance;
					GestureRunnable runn = new GestureRunnable(event, distance, mode , 1);
					CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
				}
			}
			else {
				// A pan needs both fingers to move more vertically than horizontally, in the same
				// vertical direction (positive product), by more than 5 px each; y moves of 12 and
				// 9 with x moves of 3 and 2 qualify.
				if((Math.abs(point1left)>Math.abs(point1up))&&(Math.abs(point2left)>Math.abs(point2up))&&(point1left*point2left>0)&&
						(Math.abs(point1left)>PAN_Y_MIN)&&(Math.abs(point2left)>PAN_Y_MIN))
				{
					// With isRotateorPann false, pan and rotate are never chosen, but zoom still
					// can be.
					if(isRotateorPann)
					{
						mode = PANN;
						removeFromHandle();
						GestureRunnable runn = new GestureRunnable(event, 0.0f, mode , 0);
						CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
					}				
					
				}
				else
				{
					float dszoom = spacing(event)-oldDist;
					// For example, spacing growing from 200 to 296 gives 96 / 480 = 0.2.
					float zoomValue = dszoom == 0.0f ? 0.0f : Math.abs(dszoom/ZOOM_LIMIT);
					
					float degreeDiff = getDegrees(event)-oldDegree;
					// Keeps the change within -180..180: going from 170 to -170 gives -340, which
					// becomes 20.
					if(degreeDiff > 180)
					{
						degreeDiff -= 360;
					}
					else if(degreeDiff < -180)
					{
						degreeDiff += 360;
					}
					// The change is cut to whole degrees, so under 1° counts as 0, and 20° gives
					// 20 / 180 ≈ 0.111.
					int rotateNum = (int)degreeDiff;
					float rotateValue = 0.0F;
					if(Math.abs(rotateNum) > 0)
					{
						rotateValue = Math.abs(rotateNum/(float)180);
					}
					
					float szoomCount=Math.max(zoomValue, rotateValue);
					
					//单位转换
					float limitPiexl = zoomValue/mDpi;
					
					if(szoomCount > VALID_MIN)
					{
						judgeCount++;
						// judgeCount is reset only here, even when neither branch changes the
						// mode.
						if(judgeCount>JUDGE_TIMES)
						{
							if(limitPiexl >rotateValue )
							{
								mode = ZOOM;
								removeFromHandle();
								// The start of a zoom or rotation sends the baseline spacing or
								// angle with phase 0.
								GestureRunnable runn = new GestureRunnable(event, oldDist, mode , 0);
								CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
							}
							else if(isRotateorPann)
							{
								mode = ROTATE;
								removeFromHandle();
								GestureRunnable runn = new GestureRunnable(event, oldRadian, mode , 0);
								CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
							}
							judgeCount=0;

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIsRotatePann(boolean isRotatePann)
	{
		isRotateorPann = isRotatePann;
	}
	
	/**
	 * For ZOOM, PANN and ROTATE this resets mode to NONE, posts a stop runnable for that gesture
	 * and clears isStarted; any other mode is left as it is.
	 */
	private void stopMap()
	{
		switch (mode)
		{
		case ZOOM:
		{
			mode = 0;
			removeFromHandle();
			GestureStopRunnable runn = new GestureStopRunnable(ZOOM);
			CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
			isStarted = false;
			break;
		}
		case PANN:
		{
			mode = 0;
			removeFromHandle();
            GestureStopRunnable runn = new GestureStopRunnable(PANN);
            CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
            isStarted = false;
            break;
        }
		case ROTATE:
		{
			mode = 0;
			removeFromHandle();
            GestureStopRunnable runn =new GestureStopRunnable(ROTATE);
            CommonApplication.zorroHandler.postAtFrontOfQueue(runn);
            isStarted = false;
            break;
        }
		default:
			break;
		}

	}

}
