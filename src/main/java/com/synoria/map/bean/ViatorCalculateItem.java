package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a priced Viator itinerary ("itemSummaries"): product, tour grade, travel date
 * (yyyy-MM-dd) and the travellers per age band.
 */
public class ViatorCalculateItem implements Serializable {

	private String productCode;
	private String tourGradeCode;
	private String travelDate;
	private List<TravellerAgeBandsBean> travellerAgeBands;

	public String getProductCode() {
		return productCode;
	}

	public String getTourGradeCode() {
		return tourGradeCode;
	}

	public String getTravelDate() {
		return travelDate;
	}

	public List<TravellerAgeBandsBean> getTravellerAgeBands() {
		return travellerAgeBands;
	}
}
