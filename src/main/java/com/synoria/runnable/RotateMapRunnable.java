/*
 * Rotates the map to a given heading and turns a compass image the opposite way, then asks the top
 * window to redraw. Instances stay in their own static list from construction until run, so
 * removeFromHandle can cancel those still waiting on zorroHandler.
 */
package com.synoria.runnable;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RotateMapRunnable implements Runnable{
	private int degree;
	private ImageView img;
	private final int ROTATE_COMPASS = 1;
	private int flag;
	/**
	 * This list is separate from ChangeARMapAngleRunnable's, so removeFromHandle here cancels only
	 * what was added through this class's addRunnable.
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
	
	 private Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ROTATE_COMPASS:
					// For example, degree 30 draws the compass at 330.
					Tools.setIconRotate(360-degree,img);
					break;
				default:
					break;
				}
			}
		};
	public RotateMapRunnable(int degree,ImageView img,int flag){
		this.degree = degree;
		this.img = img;
		this.flag = flag;
		addRunnable(this);
	}
	@Override
	public void run() 
	{
	    CTopWnd.SetAngle(Tools.degree2Radia(degree));
	    // Flag 1 also turns the car marker to the new map angle.
	    if (flag == 1)
	    {
	    	CTopWnd.SetCarAngle(CTopWnd.GetAngle());
	    }
	    SynoriaApplication.m_topWnd.requestJavaUpdate();
		// Drops a compass update that has not been delivered yet, so quick repeated calls draw
		// only the latest heading.
		mhandler.removeMessages(ROTATE_COMPASS);
        mhandler.sendEmptyMessage(ROTATE_COMPASS);
        removeRunnable(this);
	}

}
