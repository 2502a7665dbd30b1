package com.synoria.map.logics;

import com.synoria.bean.SendReviewBean;

/**
 * Registered with RecommendationLogic: told about a review the user is sending, and when the
 * review list of a POI must be reloaded.
 */
public interface RecListener {

	void flushRecList(long poiId, boolean online);

	void addSendReview(SendReviewBean sendReviewBean);
}
