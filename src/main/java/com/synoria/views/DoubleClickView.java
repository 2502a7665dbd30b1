/*
 * Turns raw touch events into single-click and double-click callbacks on a FrameLayout.
 * onTouchEvent counts a press as a click only if the finger lifts within 250 ms and stays within
 * 100 px of the down point on each axis, and passes each such click to onSingleClick.
 * onSingleClick either opens a 500 ms window for a second click or, if one is already open, fires
 * the double-click listener; when the window runs out, mTimerForSecondClick fires the single-click
 * listener. The two flags and the two posted Runnables are the state shared by these steps.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.synoria.utils.Debuglog;

public class DoubleClickView extends FrameLayout
{
	// 双击的最大时间间隔，超过则当成单击
	private final static int MAX_DOUBLE_CLICK_INTERVAL = 500;
	// click的最大时间间隔
	private final static int MAX_INTERVAL_FOR_CLICK = 250;
	// click的最大距离
	private final static int MAX_DISTANCE_FOR_CLICK = 100;

	int mDownX = 0;   
	int mDownY = 0;
	int mTempX = 0;
	int mTempY = 0;
	/**
	 * True from ACTION_DOWN until the up arrives, the finger moves too far, the gesture is
	 * cancelled or mTimerForUpEvent runs; while false, onTouchEvent ignores every action but
	 * ACTION_DOWN.
	 */
	boolean mIsWaitUpEvent = false;		   // 是否等待抬起事件
	boolean mIsWaitDoubleClick = false;	   // 是否等待双击
	// 等待抬起事件的定时器的回调，如果这个时间内收到了up事件，则表示一次单击
	Runnable mTimerForUpEvent = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs 250 ms after a down, so a press held longer does not count: down at 0 ms and up
			// at 300 ms finds the flag already false and gives no click.
			if(mIsWaitUpEvent)
			{
				Debuglog.d(LOG_TAG, "The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");
				mIsWaitUpEvent = false;
			}
			else
				Debuglog.d(LOG_TAG, "The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
		}
	};

	// 等待第二次双击的定时器的回调，如果这个时间内收到了第二次click事件，则表示一次双击
	//如果没有收到，则表示单击
	Runnable mTimerForSecondClick = new Runnable()
	{
		@Override
		public void run()
		{
			if(mIsWaitDoubleClick)
			{
				// 如果没有收到第二个点击事件
				Debuglog.d(LOG_TAG, "The mTimerForSecondClick has executed,so as a singleClick");
				// A lone click is therefore reported only 500 ms after its up, once no second
				// click has come.
				onSingeLeClickListener.singleClick();
				mIsWaitDoubleClick = false;
			}
			else
				Debuglog.d(LOG_TAG, "The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
		}
	};

	public DoubleClickView(Context context)
    {
		super(context);
	}
	
	public DoubleClickView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@SuppressLint("NewApi") 
	public DoubleClickView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	private OnSingeLeClickListener onSingeLeClickListener;
	private OnDoubleClickListener onDoubleClickListener;
	String LOG_TAG = "click";
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!mIsWaitUpEvent && event.getAction() != MotionEvent.ACTION_DOWN)
			// 因为在down中设置标志位，所以当不等待up事件的时候直接忽略后面的状态
			return super.onTouchEvent(event);
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// 点中事件，开始计时
			mDownX = (int)event.getX();
			mDownY = (int)event.getY();
			mIsWaitUpEvent = true;
			postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
			super.onTouchEvent(event);
			// Returning true keeps the following move and up events of this gesture coming to this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE: 
			// 移动状态
			mTempX = (int)event.getX();
			mTempY = (int)event.getY();
			// Each axis is checked on its own: down at (10,10) and a move to (120,20) gives 110 >
			// 100 on x and cancels the click.
			if(Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
			{
				mIsWaitUpEvent = false;
				removeCallbacks(mTimerForUpEvent);
				Debuglog.d(LOG_TAG, "The move distance too far:cancel the click" );
			}
			break;
		case MotionEvent.ACTION_UP:
			// 抬起状态 

			mTempX = (int)event.getX();
			mTempY = (int)event.getY();
			if(Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
			{
				// 移动距离过远，取消点击
				mIsWaitUpEvent = false;
				removeCallbacks(mTimerForUpEvent);
				Debuglog.d(LOG_TAG, "The touch down and up distance too far:cancel the click");
			}
			else
			{
				// 在等待时间内发生了up事件，表示一次单击
				mIsWaitUpEvent = false;
				removeCallbacks(mTimerForUpEvent);
				onSingleClick();   //回调，交给实现class处理
				return super.onTouchEvent(event);
			}	
			
			break;
		// Cancel drops the pending click but leaves an already open double-click window running.
		case MotionEvent.ACTION_CANCEL: 
			// 取消状态
			mIsWaitUpEvent = false;
			removeCallbacks(mTimerForUpEvent);
			Debuglog.d(LOG_TAG, "The touch cancel state:cancel the click");
			break;
		default:
			// 其他状态
			Debuglog.d(LOG_TAG, "irrelevant MotionEvent state:"+event.getAction());
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void onSingleClick()
	{
		// Second click inside the window: first up at 0 ms and second at 300 ms means the timer
		// posted at 0 ms has not run yet, so it is removed here.
		if (mIsWaitDoubleClick)
		{
			onDoubleClickListener.doubleClick();
			mIsWaitDoubleClick = false;
			removeCallbacks(mTimerForSecondClick);
		}
		else
		{
			mIsWaitDoubleClick = true;
			postDelayed(mTimerForSecondClick, MAX_DOUBLE_CLICK_INTERVAL);
		}
	}
	
	public void setOnSingleClickListener(OnSingeLeClickListener listener)
	{
		this.onSingeLeClickListener = listener;
	}

	/**
	 * 
	 * @param listener 双击监听
	 */
	public void setOnDoubleClickListener(OnDoubleClickListener listener)
	{
		this.onDoubleClickListener = listener;
	}
	public interface OnSingeLeClickListener
	{
		void singleClick();
	}
	public interface OnDoubleClickListener
	{
		void doubleClick();
	}
}
