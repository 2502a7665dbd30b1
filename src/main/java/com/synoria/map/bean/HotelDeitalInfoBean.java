package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The hotel of an Expedia hotel confirmation ("Hotel"): its address, phone and check-in
 * instructions.
 */
public class HotelDeitalInfoBean implements Serializable {

	private String address1;
	private String address2;
	private String city;
	private String postalCode;
	private String countryCode;
	private String phone;
	private String specialCheckInInstructions;

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getSpecialCheckInInstructions() {
		return specialCheckInInstructions;
	}
}
