/*
 * Ends a zoom, pan or rotate gesture in the map engine, then redraws the map and clears the
 * isFilterMapReFresh flag that was set when the gesture began. The instance is registered with
 * GestureUtil when created and removed from GestureHandler after it runs.
 */
package com.synoria.runnable;

import com.synoria.CTopWnd;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.GestureHandler;

public class GestureStopRunnable implements Runnable{
	private int mode;
	public GestureStopRunnable(int mode)
	{
		this.mode = mode;
		GestureUtil.addRunnable(this);
	}
	@Override
	public void run() {
		switch (mode) {
		case GestureUtil.ZOOM:
			CTopWnd.OnMapEndZoom();
			MapLogic.refreshMap();
			SynoriaApplication.isFilterMapReFresh = false;
			break;
		case GestureUtil.PANN:
			CTopWnd.OnMapEndPanning();
			// Only panning notifies the gesture listener; an unknown mode skips every engine call
			// but still deregisters.
			if (GestureUtil.mCallback != null)
				GestureUtil.mCallback.onGestureEnd(GestureUtil.PANN);
			MapLogic.refreshMap();
			SynoriaApplication.isFilterMapReFresh = false;
			break;

		case GestureUtil.ROTATE :
			CTopWnd.OnMapEndRotating();
			MapLogic.refreshMap();
			SynoriaApplication.isFilterMapReFresh = false;
			break;
		}
		GestureHandler.removeRunnable(this);
	}

}
