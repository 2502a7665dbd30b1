package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The itinerary the Viator price calculation answers ("itinerary"), with its items.
 */
public class ViatorCalculateBean implements Serializable {

	private List<ViatorCalculateItem> itemSummaries;

	public List<ViatorCalculateItem> getItemSummaries() {
		return itemSummaries;
	}
}
