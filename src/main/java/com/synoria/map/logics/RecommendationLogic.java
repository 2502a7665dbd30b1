/*
 * Lazily created singleton that passes a SendReviewBean to each registered RecListener's
 * addSendReview in registration order; flushRecList and notificeChange do the same.
 */
package com.synoria.map.logics;

import com.synoria.bean.SendReviewBean;

import java.util.LinkedList;
import java.util.List;

public class RecommendationLogic {

	public static RecommendationLogic instance;

	private List<RecListener> listeners = new LinkedList<>();
	
	public static RecommendationLogic getInstance() {
		if (instance == null) {
			synchronized (RecommendationLogic.class) {
				if (instance == null) {
					instance = new RecommendationLogic();
				}
			}
		}
		return instance;
	}
	
	public void addRecListener(RecListener recListener) {
		listeners.add(recListener);
	}

	public void removeRecListener(RecListener recListener) {
		listeners.remove(recListener);
		
	}
	
	public long poiId;

	/**
	 * Changing the listener list inside addSendReview makes the LinkedList iterator throw
	 * ConcurrentModificationException.
	 */
	public void notificeChange(SendReviewBean recBean) {
		for (RecListener recListener : listeners) {
			recListener.addSendReview(recBean);
		}
	}
	
	public void flushRecList(SendReviewBean recBean) {
		notificeChange(recBean);
	}

	
}
