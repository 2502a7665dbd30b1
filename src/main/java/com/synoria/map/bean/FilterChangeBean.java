package com.synoria.map.bean;

/**
 * EventBus event posted when the stored hotel filter of a city changed, so that the views of that
 * city reload it.
 */
public class FilterChangeBean {

	public int cityId;
}
