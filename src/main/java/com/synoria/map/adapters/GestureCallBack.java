package com.synoria.map.adapters;

import android.view.MotionEvent;

/**
 * Callbacks for map touch gestures; implementers must provide every method, even as an empty body.
 */
public interface GestureCallBack {
	//callback function when scroll ends.
	void onScrollEnd();
	//callback function when map rotates.
	void onRotating();
	//callback function when the gesture ends.
	void onGestureEnd(int mode);
	void clickSubway();
	//callback function when clicks map.
	void singleClickBlankMap();
	void callBack(int x, int y, MotionEvent m);
	void upCallBack(int up);
	void doubleClick();
	void callResult(Object arg0, boolean arg1);
}
