/*
 * Sets the map zoom level from a seek control by posting work to the front of zorroHandler's
 * queue, then reports back through ScaleCallBack. SeekView tracks the instance from construction
 * until run has posted the work.
 */
package com.synoria.runnable;

import android.os.Handler;
import android.os.Message;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SeekView;

public class ScaleRunnable implements Runnable{
	private int prog;
	private CTopWnd ctopwnd;
	private ScaleCallBack callback;
	private final int scale_level = 1;
	
	public ScaleRunnable(int prog,CTopWnd ctopwnd,ScaleCallBack callback){
		this.callback = callback;
		this.prog = prog;
		this.ctopwnd = ctopwnd;
		SeekView.addRunnable(this);
	}

	/**
	 * Delivers onScale on the looper of the thread that built this instance, not on the thread
	 * where the posted block runs.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case scale_level:
				if(callback != null)
					callback.onScale();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void run() {
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
			public void run() {
				CTopWnd.OnMapStartScroll(0, 0);
				// prog is passed to SetLevel as the level without change, and the following flag
				// marks it as chosen by the user.
				CTopWnd.SetLevel(prog);
				SynoriaApplication.isUserChangZoomLevel = true;
				SynoriaApplication.m_topWnd.requestJavaUpdate();
				CTopWnd.OnMapEndScroll(0, 0, 0);
				mHandler.sendEmptyMessage(scale_level);
			}
		});
		// The instance is removed once the block is posted, before that block has run.
		SeekView.removeRunnable(this);
	}

}
