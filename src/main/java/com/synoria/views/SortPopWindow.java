/*
 * Configures a separate inner PopupWindow, not this instance, with the given content view, a fixed
 * 130 by 220 dp size, focus and outside touches enabled, and returns it for the caller to show.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.synoria.utils.Tools;

public class SortPopWindow extends PopupWindow{
	private PopupWindow window;
	private Context mContext;
	public SortPopWindow(Context ctx) {
        this.mContext = ctx;
        this.window =new PopupWindow(mContext);
	}
	public Context getContext() {
        return mContext;
    }
	
	public PopupWindow makePopupMenu( View view) {
		window.setContentView(view);
		window.setContentView(view);
    	// Both sizes are converted from dp to pixels through Tools.dip2px.
    	window.setWidth(Tools.dip2px(mContext, 130));
    	window.setHeight(Tools.dip2px(mContext, 220));
    	window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
    	return window;
	}
}
