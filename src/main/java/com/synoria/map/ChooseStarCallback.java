package com.synoria.map;

import java.util.List;

/**
 * Receives the hotel star levels chosen in a star filter.
 */
public interface ChooseStarCallback {

	void chooseStarCallback(List<Integer> selectStar);
}
