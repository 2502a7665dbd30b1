package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ViatorCalculateItem implements Serializable {

	private /*??*/Object productCode;
	private String tourGradeCode;
	private /*??*/Object travelDate;
	private List travellerAgeBands;

	public /*??*/Object getProductCode() {
		return productCode;
	}

	public String getTourGradeCode() {
		return tourGradeCode;
	}

	public /*??*/Object getTravelDate() {
		return travelDate;
	}

	public List getTravellerAgeBands() {
		return travellerAgeBands;
	}
}
