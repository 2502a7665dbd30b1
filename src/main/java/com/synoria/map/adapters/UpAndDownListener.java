package com.synoria.map.adapters;

/**
 * Told when a panel that slides up and down opens, closes or gets a new height.
 */
public interface UpAndDownListener {

	void onOpen();

	void onClose();

	void onAssignHeight(int height);
}
