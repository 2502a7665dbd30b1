package com.synoria.map.bean;

import android.content.Context;

import com.common.beans.hotelbean.CancelPolicyInfoList;
import com.synoria.utils.SynoriaApplication;
import com.login.R;

import java.io.Serializable;

/**
 * An Expedia hotel order ("Expedia" of an order): the booked hotel, rate and cancel policies as
 * the reservation answered, with extra display data in additionalInfo.
 */
public class ExpediaOrderBean implements Serializable {

	private ExpediaOrderAdditionalBean additionalInfo;
	private String arrivalDate;
	private CancelPolicyInfoList cancelPolicyInfoList;
	private String cancellationPolicy;
	private String chargeableCurrency;
	private float chargeableRate;
	private float grossProfitOnline;
	private String departureDate;
	private String email;
	private String hotelAddress;
	private String hotelId;
	private String hotelName;
	private int itineraryId;
	private int numberOfRoomsBooked;
	private String orderId;
	private String reservationStatusCode;
	private boolean nonRefundable;
	private String checkInInstructions;
	private boolean existingItinerary;
	private String hotelCity;
	private String hotelCountryCode;
	private String hotelPostalCode;
	private String hotelStateProvinceCode;
	private boolean processedWithConfirmation;
	private int rateOccupancyPerRoom;
	private String rateType;
	private String roomDescription;
	private String supplierType;

	public ExpediaOrderAdditionalBean getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(ExpediaOrderAdditionalBean additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	/**
	 * The status text for reservationStatusCode: booked for CF, cancelled for CX and DT, pending
	 * otherwise.
	 */
	public String getBookingStatus() {
		int resId;
		if ("CF".equals(reservationStatusCode)) {
			resId = R.string.sBookingSuccess;
		} else if ("CX".equals(reservationStatusCode) || "DT".equals(reservationStatusCode)) {
			resId = R.string.sOrderCanceled;
		} else {
			resId = R.string.sPending;
		}
		return SynoriaApplication.getInstance().getString(resId);
	}

	public CancelPolicyInfoList getCancelPolicyInfoList() {
		return cancelPolicyInfoList;
	}

	public void setCancelPolicyInfoList(CancelPolicyInfoList cancelPolicyInfoList) {
		this.cancelPolicyInfoList = cancelPolicyInfoList;
	}

	public String getCancellationPolicy() {
		return cancellationPolicy;
	}

	public void setCancellationPolicy(String cancellationPolicy) {
		this.cancellationPolicy = cancellationPolicy;
	}

	public String getChargeableCurrency() {
		return chargeableCurrency;
	}

	public void setChargeableCurrency(String chargeableCurrency) {
		this.chargeableCurrency = chargeableCurrency;
	}

	public float getChargeableRate() {
		return chargeableRate;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHotelAddress() {
		return hotelAddress;
	}

	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public int getItineraryId() {
		return itineraryId;
	}

	public void setItineraryId(int itineraryId) {
		this.itineraryId = itineraryId;
	}

	public int getNumberOfRoomsBooked() {
		return numberOfRoomsBooked;
	}

	public void setNumberOfRoomsBooked(int numberOfRoomsBooked) {
		this.numberOfRoomsBooked = numberOfRoomsBooked;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getReservationStatusCode() {
		return reservationStatusCode;
	}

	public void setReservationStatusCode(String reservationStatusCode) {
		this.reservationStatusCode = reservationStatusCode;
	}

	public boolean isNonRefundable() {
		return nonRefundable;
	}

	public void setNonRefundable(boolean nonRefundable) {
		this.nonRefundable = nonRefundable;
	}

	public void setCheckInInstructions(String checkInInstructions) {
		this.checkInInstructions = checkInInstructions;
	}

	public void setExistingItinerary(boolean existingItinerary) {
		this.existingItinerary = existingItinerary;
	}

	public void setHotelCity(String hotelCity) {
		this.hotelCity = hotelCity;
	}

	public void setHotelCountryCode(String hotelCountryCode) {
		this.hotelCountryCode = hotelCountryCode;
	}

	public void setHotelPostalCode(String hotelPostalCode) {
		this.hotelPostalCode = hotelPostalCode;
	}

	public void setHotelStateProvinceCode(String hotelStateProvinceCode) {
		this.hotelStateProvinceCode = hotelStateProvinceCode;
	}

	public void setProcessedWithConfirmation(boolean processedWithConfirmation) {
		this.processedWithConfirmation = processedWithConfirmation;
	}

	public void setRateOccupancyPerRoom(int rateOccupancyPerRoom) {
		this.rateOccupancyPerRoom = rateOccupancyPerRoom;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}

	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}

	public void setSupplierType(String supplierType) {
		this.supplierType = supplierType;
	}

	public float getGrossProfitOnline() {
		return grossProfitOnline;
	}

	public void setGrossProfitOnline(float grossProfitOnline) {
		this.grossProfitOnline = grossProfitOnline;
	}

	/**
	 * One line for the order list: room, check-in and check-out dates and the number of rooms.
	 */
	public String getSimpleOrderInfo(Context context) {
		StringBuilder builder = new StringBuilder();
		if (roomDescription != null) {
			builder.append(roomDescription).append(", ");
		}
		builder.append(context.getString(R.string.sHotelCheckIn)).append(": ").append(arrivalDate);
		builder.append(", ");
		builder.append(context.getString(R.string.sHotelCheckOut)).append(": ").append(departureDate);
		builder.append(", ");
		builder.append(numberOfRoomsBooked).append(" ").append(context.getString(R.string.sRoom));
		return builder.toString();
	}


}
