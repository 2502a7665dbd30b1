package com.synoria.map.bean;

import com.common.beans.hotelbean.RateInfo;
import com.common.beans.hotelbean.ValueAdds;

import java.io.Serializable;
import java.util.List;

/**
 * One booked room of an Expedia itinerary ("HotelConfirmation"). The capitalised fields keep the
 * JSON names of the itinerary response.
 */
public class HotelConfirmationBean implements Serializable {

	private String confirmationNumber;
	/** CF confirmed, PS pending, CX cancelled, DT deleted. */
	private String status;
	private int nights;
	private int numberOfAdults;
	private int numberOfChildren;
	private String roomDescription;
	private String smokingPreference;
	private RateInfo RateInfos;
	private ValueAdds ValueAdds;
	private List<ReservationInfo> ReservationGuest;
	private List<HotelDeitalInfoBean> Hotel;

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The string resource that names the status: cancelled for CX and DT, booked for CF, pending
	 * otherwise.
	 */
	public int getBookingStatus() {
		if ("CX".equals(status) || "DT".equals(status)) {
			return com.login.R.string.sCanceled;
		}
		if ("CF".equals(status)) {
			return com.login.R.string.sBookingSuccess;
		}
		return com.login.R.string.sPending;
	}

	public int getNights() {
		return nights;
	}

	public int getNumberOfAdults() {
		return numberOfAdults;
	}

	public int getNumberOfChildren() {
		return numberOfChildren;
	}

	public String getRoomDescription() {
		return roomDescription;
	}

	/**
	 * The smoking preference of the room as the booking holds it.
	 */
	public String getSmokingStringResource() {
		return smokingPreference;
	}

	public RateInfo getRateInfos() {
		return RateInfos;
	}

	public ValueAdds getValueAdds() {
		return ValueAdds;
	}

	public List<ReservationInfo> getReservationGuest() {
		return ReservationGuest;
	}

	public List<HotelDeitalInfoBean> getHotel() {
		return Hotel;
	}
}
