package com.synoria.chat.bean;

/**
 * Told by a list adapter when the list has been scrolled near its end, so the owner can load the
 * next page. The argument is the position (or page, or list id) the adapter reports.
 */
public interface ScrollToLastCallback {

	void onScrollToLast(Integer position);
}
