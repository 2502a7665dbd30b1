package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The guest a hotel booking is made for (Expedia "ReservationInfo" / "ReservationGuest"); sent to
 * the server as JSON and read back from the itinerary.
 */
public class ReservationInfo implements Serializable {

	private String firstName;
	private String lastName;
	private String homePhone;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
}
