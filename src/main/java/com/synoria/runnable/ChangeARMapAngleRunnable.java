/*
 * Applies a heading and a tilt to the map engine through static CTopWnd calls, then turns a
 * compass image the opposite way. Each instance joins a shared static list when it is built and
 * leaves it once run, so removeFromHandle can cancel every instance still waiting on
 * CommonApplication.zorroHandler.
 */
package com.synoria.runnable;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ChangeARMapAngleRunnable implements Runnable{
	private int degree;
	private int yDegree;
	private ImageView img;
	private final int ROTATE_COMPASS = 1;
	private int trafficType;
	/**
	 * Holds instances that were created but have not run yet; the three synchronized static
	 * methods guard it with the class lock.
	 */
	public static List<Runnable> mRunnList = new ArrayList<Runnable>();
	public synchronized static void addRunnable(Runnable run){
		mRunnList.add(run);
	}
	public synchronized static void removeRunnable(Runnable run){
		mRunnList.remove(run);
	}
	public synchronized static void removeFromHandle(){
		for(Runnable run:mRunnList){
			CommonApplication.zorroHandler.removeCallbacks(run);
		}
		mRunnList.clear();
	}
	
	 /**
	  * Built with the no-argument constructor, so messages are delivered on the looper of the
	  * thread that constructed this object, not the thread that calls run.
	  */
	 private Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ROTATE_COMPASS:
					// The compass turns by 360 minus the heading to cancel out the map rotation;
					// for example, degree 90 draws it at 270.
					Tools.setIconRotate(360-degree,img);
					break;
				default:
					break;
				}
			}
		};
	public ChangeARMapAngleRunnable(int degree,int yDegree,ImageView img,int trafficType){
		this.degree = degree;
		this.yDegree = yDegree;
		this.img = img;
		this.trafficType=trafficType;
		addRunnable(this);
	}
	@Override
	public void run() 
	{
	    CTopWnd.SetAngle(Tools.degree2Radia(degree));
	    // Type 1 also turns the car marker to the new map angle.
	    if (trafficType==1)
	    {
	    	CTopWnd.SetCarAngle(CTopWnd.GetAngle());
	    }
	    // Only a downward tilt is used, clamped to 65 degrees
	    if(yDegree<0)
		{
			yDegree = Math.abs(yDegree);
			// Example: -80 becomes 80 and then 65, while 0 or any positive value becomes 0.
			if (yDegree > 65) 
			{
				yDegree = 65;
			}
		}else
		{
			yDegree = 0;
		}
	    CTopWnd.SetBirdeyeAngleDynamic(Tools.degree2Radia(yDegree));
		// Drops a compass update that has not been delivered yet, so only the latest heading is
		// drawn.
		mhandler.removeMessages(ROTATE_COMPASS);
        mhandler.sendEmptyMessage(ROTATE_COMPASS);
        removeRunnable(this);
	}

}
