package com.synoria.map;

/**
 * Receives the id of what was clicked in a dialog.
 */
public interface DialogCallBackInterface {

	void dialogClickId(int id);
}
