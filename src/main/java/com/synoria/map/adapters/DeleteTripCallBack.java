package com.synoria.map.adapters;

/**
 * Told that the stop at a position of a trip is to be deleted.
 */
public interface DeleteTripCallBack {

	void deletePoint(int position);
}
