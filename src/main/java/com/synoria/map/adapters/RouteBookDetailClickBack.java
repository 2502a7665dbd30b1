package com.synoria.map.adapters;

/**
 * Receives the id of the view clicked in a route book detail.
 */
public interface RouteBookDetailClickBack {

	void onClickCallBack(int id);
}
