/*
 * Builds a compound control that pairs a SeekBar with a decrement and an increment ImageView to
 * drive map zoom (mode 3) or map rotation (mode 5). setBarStyle must run first; it sets the mode,
 * the bar maximum, the icons and the CTopWnd that receives the posted work. Each progress change
 * posts a ScaleRunnable or RotateRunnable to CommonApplication.zorroHandler, after first
 * cancelling every Runnable held in the static mRunnList. A tap on a side button moves the bar by
 * one fixed step. A hold longer than 500 ms, followed by a move, starts a Timer that repeats the
 * step until the finger lifts.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.runnable.RotateRunnable;
import com.synoria.runnable.ScaleRunnable;
import com.synoria.utils.DateUtils;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SeekView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Rotation range in degrees. Each tap or timer tick moves the bar 30 degrees.
	 */
	private final int MAX_ROTATE_SEEK = 360;
	private final int ROTATE_MIN_SEEK = 30;
	/**
	 * Zoom range is 0..26, and each tap or timer tick moves the bar 2 units.
	 */
	public final int MAX_ZOOM_SEEK = 26;
	private final int ZOOM_MIN_SEEK = 2;
	/**
	 * 3 selects zoom and 5 selects rotation. The default of 5 does not set the bar maximum; only
	 * setBarStyle does that.
	 */
	private int currMode = 5;
	private ImageView  descView;
	private ImageView incrView;
	private SeekBar sBar;
	/**
	 * While true, the next onProgressChanged only clears this flag, so the change is not sent to
	 * the map.
	 */
	private boolean isFirst = true;
	private Context context;
	private CTopWnd topWnd;
	private ClickCallBack callback;
	private long lastOperTime = DateUtils.getCurrTime();
	private View.OnTouchListener listener;
	private View llSeekView;
	private ScaleCallBack scaleCallBack;
	MPoint point;
	/**
	 * Shared by all instances. Runnables registered through addRunnable stay here until
	 * removeRunnable or removeFromHandle drops them.
	 */
	public static List<Runnable> mRunnList = new ArrayList<Runnable>();
    public static synchronized void addRunnable(Runnable run)
    {
    	mRunnList.add(run);
    }
    public static synchronized void removeRunnable(Runnable run)
    {
    	mRunnList.remove(run);
    }
    /**
     * Removes the pending zorroHandler posts of every Runnable in mRunnList, then empties the
     * list. setRotate and setScale call this before each new post.
     */
    public synchronized void removeFromHandle()
    {
    	for (Runnable run:mRunnList)
		{
    		CommonApplication.zorroHandler.removeCallbacks(run);
		}
    	mRunnList.clear();
    }
	public SeekView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	public SeekView(Context context) 
	{
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Sets the background of the inflated ll_seek container, not of this layout itself.
	 */
	@SuppressLint("NewApi")
	public void setSeekBackgroud(Drawable drawable)
	{
		llSeekView.setBackgroundDrawable(drawable);
	}
	/**
	 * The context must be an Activity because of the cast below. rotateAngle becomes the bar
	 * progress in either mode. For a mode other than 3 or 5, the maximum and the icons stay as
	 * they were.
	 */
	public void setBarStyle(int mode, int rotateAngle, CTopWnd wnd, boolean isFirst, ScaleCallBack callBack)
	{
		currMode = mode;
		this.isFirst = isFirst;
		topWnd = wnd;
		scaleCallBack = callBack;
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		if(currMode == 3){
			sBar.setMax(MAX_ZOOM_SEEK);
			descView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_zoom_out_icon));
			incrView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_zoom_in_icon));
		}
		else if(currMode == 5)
		{
			sBar.setMax(MAX_ROTATE_SEEK);

			descView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_rotate_left_icon));
			incrView.setImageDrawable(typedArray.getDrawable(R.styleable.myView_rotate_right_icon));
		}
		// The flag is kept only if setProgress will really change the value. SeekBar reports no
		// change when the value is equal, so a kept flag would otherwise swallow the user's next
		// real change.
		this.isFirst = isFirst && sBar.getProgress() != rotateAngle;
		sBar.setProgress(rotateAngle);
	}
	
	public int getProgress()
	{
		return sBar.getProgress();
	}
	
	public void setRouteCallback(ClickCallBack call)
	{
		this.callback = call;
	}
	
	private void init()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and attached by addView at the end of init.
		View view = layoutInflater.inflate(R.layout.seek_view, null);
		descView = (ImageView) view.findViewById(R.id.desc_btn);
		incrView = (ImageView) view.findViewById(R.id.incr_btn);
		llSeekView = view.findViewById(R.id.ll_seek);
		
		descView.setOnClickListener(this);
		incrView.setOnClickListener(this);

		sBar = (SeekBar) view.findViewById(R.id.sBar);
		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				// Updated even for the swallowed first change.
				lastOperTime = DateUtils.getCurrTime();
				// the first change after setBarStyle only initialises the bar
				if(isFirst)
				{
					isFirst = false;
					return;
				}
				
				if(currMode == 3){
					// Zoom index is the inverse of progress: progress 26 gives index 1, progress
					// 10 gives 17 and progress 0 gives 27.
					setScale(MAX_ZOOM_SEEK-progress+1);
				}else if(currMode == 5)
				{
					// Rotation passes the progress as degrees. Only rotation notifies the
					// ClickCallBack.
					setRotate(progress);
					if(callback != null)
						callback.onCallBack(progress);
				}

			}
		});
		// Returning false lets the click listener still see a tap, which gives a single step. The
		// repeating timer starts only on a MOVE event more than 500 ms after DOWN, so a hold with
		// no move starts nothing. isStart allows one timer per press.
		descView.setOnTouchListener(new OnTouchListener(){
			private boolean isStart = false;
			private Timer timer = null;
			private long clickTime = 0L;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(listener != null)
					listener.onTouch(v, event);
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					clickTime = DateUtils.getCurrTime();
					isStart = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(isStart)
					{
						if(DateUtils.getCurrTime() - clickTime > 500)
						{
							isStart = false;
							timer = longDesc(currMode);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:	
					// The timer field is not cleared, so a later release cancels a timer that has
					// already stopped, which has no effect. The map is refreshed on every release
					// or cancel.
					if(timer != null)
						timer.cancel();
					MapLogic.refreshMap();
					break;
				} 
				return false;
			}
		});
		incrView.setOnTouchListener(new OnTouchListener(){
			private boolean isStart = false;
			private Timer timer = null;
			private long clickTime = 0L;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(listener != null)
					listener.onTouch(v, event);
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					clickTime = DateUtils.getCurrTime();
					isStart = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(isStart)
					{
						if(DateUtils.getCurrTime() - clickTime > 500)
						{
							isStart = false;
							timer = longIncr(currMode);
						}
					}
					break;					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(timer != null)
						timer.cancel();
					MapLogic.refreshMap();
					break;
					
				}
				return false;
			}
		});
		sBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(listener != null)
					listener.onTouch(v, event);
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// Saves the map position at touch down. On release a posted task restores it
					// through zorroHandler, and it runs after the rotate or scale tasks already
					// queued there.
					point = CTopWnd.GetPosition();
					break;
				case MotionEvent.ACTION_UP:
					CommonApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.SetPosition(point.x, point.y);
						}
					});
					MapLogic.refreshMap();
					break;
				
				}
				return false;
			}
		});
		addView(view);
	}
	public long getLastOperTime() {
		return lastOperTime;
	}
	public void setLastOperTime() {
		this.lastOperTime = DateUtils.getCurrTime();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.desc_btn)
		{
			desc(currMode);
		}
		else if(id == R.id.incr_btn)
		{
			incr(currMode);
		}
		
	}
	/**
	 * In rotation, the bar steps down by 30 and clamps at 0, and 0 wraps to 360. For example, 45
	 * goes to 15, 15 goes to 0 and 0 goes to 360. In zoom, the bar steps down by 2 and stops at 0.
	 */
	private void desc(int mode)
	{
		int progress = sBar.getProgress();
		if(mode == 5){
			if(progress<ROTATE_MIN_SEEK && progress>0)
			{
				sBar.setProgress(0);
			}
			else if(progress >= ROTATE_MIN_SEEK)
				sBar.setProgress(progress-ROTATE_MIN_SEEK);
			else if(progress == 0)
				sBar.setProgress(MAX_ROTATE_SEEK);
		}
		else if(mode == 3)
		{		

			if(progress<ZOOM_MIN_SEEK && progress>0)
			{
				sBar.setProgress(0);
			}
			else if(progress >= ZOOM_MIN_SEEK)
				sBar.setProgress(progress-ZOOM_MIN_SEEK);
			else if(progress == 0)
				return;
		}

	}
	/**
	 * In rotation, the bar steps up by 30 and clamps at 360, and 360 wraps to 0; for example, 345
	 * has 15 remaining and goes to 360. In zoom, the bar steps up by 2, so 25 goes to 26 and 26
	 * stays.
	 */
	private void incr(int mode)
	{
		int progress = sBar.getProgress();
		
		if(mode == 5){
			if(progress == MAX_ROTATE_SEEK)
				sBar.setProgress(0);
			else
			{
				int remain =  MAX_ROTATE_SEEK - progress;
				if(remain >= ROTATE_MIN_SEEK)
				{
					sBar.setProgress(progress+ROTATE_MIN_SEEK);
				}
				else if(remain < ROTATE_MIN_SEEK)
				{
					sBar.setProgress(MAX_ROTATE_SEEK);
				}
			}
		}
		else if(mode == 3)
		{
			if(progress == MAX_ZOOM_SEEK)
			{
				return;
			}
			else
			{
				int remain =  MAX_ZOOM_SEEK - progress;
				if(remain >= ZOOM_MIN_SEEK)
				{
					sBar.setProgress(progress+ZOOM_MIN_SEEK);
				}
				else if(remain < ZOOM_MIN_SEEK)
				{
					sBar.setProgress(MAX_ZOOM_SEEK);
				}
			}
		}
	
	}
	
	public int getMode()
	{
		return currMode;
	}
	
	private void setRotate(int degrees)
	{
		removeFromHandle();
		RotateRunnable r = new RotateRunnable(degrees, topWnd);
		CommonApplication.zorroHandler.post(r);
	}
	
	private void setScale(int index) {

		removeFromHandle();
		ScaleRunnable r = new ScaleRunnable(index, topWnd, scaleCallBack);
		CommonApplication.zorroHandler.post(r);

	}
	/**
	 * A delay of 0 and a period of 500 ms give the first step at once on the Timer thread and one
	 * step every 500 ms after that. The mode is the one current when the hold began.
	 */
	private Timer longDesc(final int mode)
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				desc(mode);
			}
			
		}, 0, 500);
		return timer;
	}
	private Timer longIncr(final int mode)
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				incr(mode);
			}
			
		}, 0, 500);
		return timer;
	}
	/**
	 * Gets every touch event from the bar and both buttons before their own handling. Its return
	 * value is ignored.
	 */
	public void setNewOntouchListener(final View.OnTouchListener listener)
	{
		this.listener = listener;
	};
}
