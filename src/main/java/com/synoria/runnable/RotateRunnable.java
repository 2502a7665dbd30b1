/*
 * Sets the map rotation from a seek control by posting a start scroll, angle change, redraw and
 * end scroll to the front of zorroHandler's queue. SeekView tracks the instance from construction
 * until run has posted that work.
 */
package com.synoria.runnable;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SeekView;

public class RotateRunnable implements Runnable{
	private int degree;
	private CTopWnd ctopwnd;
	
	/**
	 * ctopwnd is stored, but run uses static CTopWnd calls and SynoriaApplication.m_topWnd
	 * instead.
	 */
	public RotateRunnable(int degree,CTopWnd ctopwnd){
		this.degree = degree;
		this.ctopwnd = ctopwnd;
		SeekView.addRunnable(this);
	}
	
	@Override
	public void run() {
		// Posting at the front puts this block ahead of work already waiting on zorroHandler; it
		// runs later, on that handler's thread.
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
			public void run() {
				CTopWnd.OnMapStartScroll(0, 0);
				CTopWnd.SetAngle(Tools.degree2Radia(degree));
				SynoriaApplication.m_topWnd.requestJavaUpdate();
				CTopWnd.OnMapEndScroll(0, 0, 0);
			}
		});
		SeekView.removeRunnable(this);
	}

}
