/*
 * Passes a one-finger event to the map engine: a scroll phase, a double click or a single click,
 * chosen by one_pointer_type. Each instance joins GestureUtil's list when built and leaves
 * GestureHandler's list on every path before run returns.
 */
package com.synoria.runnable;

import android.graphics.PointF;

import com.synoria.CTopWnd;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.GestureHandler;

public class GestureScrollRunnable implements Runnable{
	private PointF point;
	private int one_pointer_type;
	private int time;
	private int state;
	
	public GestureScrollRunnable(PointF point, int time, int one_pointer_type, int state)
	{
		this.state = state;
		this.time = time;
		this.point = point;
		this.one_pointer_type = one_pointer_type;
		GestureUtil.addRunnable(this);
	}
	
	@Override
	public void run() {
		switch (one_pointer_type) {
		case 0:
			// scroll: state 0 = start, 1 = move, 2 = end
			switch (state) {
			case 0:
				// The start point is cut to int, while a move passes the float point and the
				// elapsed time.
				CTopWnd.OnMapStartScroll((int) point.x, (int) point.y);
				GestureHandler.isScroll = true;
				GestureHandler.removeRunnable(this);
				return;
			case 1:
				CTopWnd.OnMapScroll(point.x, point.y, time);
				GestureHandler.removeRunnable(this);
				return;
			case 2:
				CTopWnd.OnMapEndScroll((int) point.x, (int) point.y, time);
				// Tells the listener a drag has ended, then redraws the map and clears the
				// in-gesture flag.
				if (GestureUtil.mCallback != null)
					GestureUtil.mCallback.onGestureEnd(GestureUtil.DRAG);
				MapLogic.refreshMap();
				SynoriaApplication.isFilterMapReFresh = false;
				GestureHandler.removeRunnable(this);
				return;
			default:
				GestureHandler.removeRunnable(this);
				return;
			}
		case 1:
			// A double click redraws the map here; a single click does not.
			CTopWnd.OnDoubleClick((int) point.x, (int) point.y);
			MapLogic.refreshMap();
			break;
		case 2:
			CTopWnd.OnClick((int) point.x, (int) point.y);
			break;

		default:
			break;
		}
		GestureHandler.removeRunnable(this);
	}
}
