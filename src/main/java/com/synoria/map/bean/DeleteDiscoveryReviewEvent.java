package com.synoria.map.bean;

/**
 * EventBus event posted when the user deleted one of a user's reviews or discoveries from a list.
 */
public class DeleteDiscoveryReviewEvent {

	/** Position of the deleted entry in the list. */
	public int deletePos;
	/** true for a discovery, false for a review. */
	public boolean isDiscovery;
	/** The user whose list it was. */
	public long userId;
}
