/*
 * Passes one step of a zoom, pan or rotate gesture to the map engine. The instance is registered
 * with GestureUtil when it is built and removed from GestureHandler after it runs, and start steps
 * set the shared flags that the stop step later clears.
 */
package com.synoria.runnable;

import android.view.MotionEvent;

import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.GestureHandler;

public class GestureRunnable implements Runnable{
	private MotionEvent event;
	private float value;
	private int mode;
	private int state;
	
	/**
	 * The event is stored, but run reads only value, mode and state.
	 */
	public GestureRunnable(MotionEvent event, float value, int mode, int state)
	{
		this.event = event;
		this.value = value;
		this.mode = mode;
		this.state = state;
		GestureUtil.addRunnable(this);
	}

	@Override
	public void run() 
	{
		// state 0 starts a gesture, state 1 continues it
		switch (state) 
		{
		case 0:
			switch (mode) 
			{
			case GestureUtil.ZOOM:
				// Marks the map as being in a gesture and the zoom level as set by the user;
				// GestureStopRunnable clears isFilterMapReFresh when the gesture ends.
				SynoriaApplication.isFilterMapReFresh = true;
				SynoriaApplication.isUserChangZoomLevel = true;
				CTopWnd.OnMapStartZooming(value);
				GestureUtil.isStarted = true;
				break;

			case GestureUtil.PANN:
				SynoriaApplication.isFilterMapReFresh = true;
				CTopWnd.OnMapStartPanning();
				GestureUtil.isStarted = true;
				break;

			case GestureUtil.ROTATE:
				SynoriaApplication.isFilterMapReFresh = true;
				CTopWnd.OnMapStartRotating(value);
				GestureUtil.isStarted = true;
				break;
			}
			break;

		// Continue steps set no flags; any state other than 0 or 1, and any unknown mode, only
		// deregisters the instance.
		case 1:
			switch (mode) {
			case GestureUtil.ZOOM:
				CTopWnd.OnMapZoom(value);
				break;

			case GestureUtil.PANN:
				CTopWnd.OnMapPan(value);
				break;

			case GestureUtil.ROTATE:
				CTopWnd.OnMapRotating(value);
				break;

			}
			break;
		}
		GestureHandler.removeRunnable(this);
	}
}
