/*
 * Holds one hotel booking itinerary, with the customer, the dates and a list of hotel
 * confirmations, and derives display text from it. Most derived values read only the first
 * confirmation, while the guest counts add up over every confirmation. The derived getters other
 * than getPrice and getRoomNumber catch any exception and return an empty string, 0 or null
 * instead. getPrice throws, and getGrandTotal catches that. getOrderInfo joins these values into a
 * newline-separated summary with localized labels taken from a Context.
 */
package com.synoria.map.bean;

import android.content.Context;

import com.common.beans.hotelbean.RateInfo;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ItineraryBean implements Serializable {

	private long itineraryId;
	private long affiliateId;
	private String creationDate;
	private String itineraryStartDate;
	private String itineraryEndDate;
	private String affiliateCustomerId;
	/**
	 * Optional: getOrderInfo prints the guest name and email lines only when this is non-null.
	 */
	private CustomerBean Customer;
	private RateInfo RateInfos;
	

	/**
	 * getPrice overwrites this from the first confirmation on every call, so a value passed to
	 * setPrice is not what getPrice returns.
	 */
	private float price;// 订单总价
	/**
	 * Text parsed by UnitConvert.getCurrencyByStr when the grand total is built.
	 */
	private String currency;
	/**
	 * Each entry counts as one room: getRoomNumber is the list size and guests are summed across
	 * it, while the other lookups use only index 0.
	 */
	private List<HotelConfirmationBean> HotelConfirmation;



	public CustomerBean getCustomer() {
		return Customer;
	}

	public void setCustomer(CustomerBean customer) {
		Customer = customer;
	}

	/**
	 * Walks from confirmation 0 through its first rate info to the chargeable total. Nothing here
	 * catches a failure, so a null or empty list or a missing nested value throws to the caller.
	 */
	public float getPrice() {

		price= HotelConfirmation.get(0).getRateInfos().getRateInfo().get(0).getChargeableRateInfo().getTotal();
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getHotelAddress(){
		try {
			HotelDeitalInfoBean hotelDetailInfo= HotelConfirmation.get(0).getHotel().get(0);
			// Format is "address1, address2, city postal country", for example "1 Main St, Floor
			// 2, Paris 75001 FR". Any failure along the path returns the empty string below.
			return hotelDetailInfo.getAddress1()+", "+hotelDetailInfo.getAddress2()+", "+hotelDetailInfo.getCity()+" "
					+hotelDetailInfo.getPostalCode() + " " + hotelDetailInfo.getCountryCode();
		} catch (Exception e) {
		}
		return "";
	}

	public String getPhoneNumber(){
		try {
			return HotelConfirmation.get(0).getHotel().get(0).getPhone();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Rooms with 2 and 1 adults give 3. If any step throws, the partial sum is dropped and 0 is
	 * returned.
	 */
	private int getAdultNum(){
		try {
			int adultNum = 0;
			for (int i = 0; i < getRoomNumber(); i++) {
				HotelConfirmationBean hotelConfirmation = getHotelConfirmation().get(i);
				adultNum += hotelConfirmation.getNumberOfAdults();
			}
			return adultNum;
		} catch (Exception e) {
		}
		return 0;
	}

	private int getChildrenNum(){
		try {
			int childNum = 0;
			for (int i = 0; i < getRoomNumber(); i++) {
				HotelConfirmationBean hotelConfirmation = getHotelConfirmation().get(i);
				childNum += hotelConfirmation.getNumberOfChildren();
			}
			return childNum;
		} catch (Exception e) {
		}
		return 0;
	}

	private String getRoomName(){
		try {
			return HotelConfirmation.get(0).getRoomDescription();
		} catch (Exception e) {
		}
		return "";
	}

	private String getConfirmationNumber(){
		try {
			return HotelConfirmation.get(0).getConfirmationNumber();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns null rather than an empty value on failure, so callers must check the result.
	 */
	public ReservationInfo getReservationGuestInfo(){
		try {
			return HotelConfirmation.get(0).getReservationGuest().get(0);
		} catch (Exception e) {
		}
		return null;
	}

	private int getTotalNights(){
		try {
			return HotelConfirmation.get(0).getNights();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Passes getPrice and the currency parsed from currency to Tools.getPriceByUnit, formats the
	 * result with Tools.getDisplayPrice, and appends Tools.getShowUnit() after a space. A missing
	 * confirmation or any other error gives "".
	 */
	public String getGrandTotal(){
		try {
			return Tools.getDisplayPrice(Tools.getPriceByUnit(getPrice(), UnitConvert.getCurrencyByStr(currency))) + " " + Tools.getShowUnit();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Throws when HotelConfirmation is null; the guest counters call it inside their try blocks.
	 */
	private int getRoomNumber(){
		return HotelConfirmation.size();
	}

	/**
	 * roomCount comes from the caller and is printed as given, without being checked against
	 * getRoomNumber. Lines are joined with newlines, and the last line, the booking date, has no
	 * trailing newline.
	 */
	public String getOrderInfo(Context context, int roomCount){

		StringBuffer orderInfo =new StringBuffer();
		if (Customer!=null){
			orderInfo.append(context.getString(R.string.sGuestNameWithColon)+" "+Customer.getFirstName()+" "+Customer.getLastName());
			orderInfo.append("\n");
			orderInfo.append(context.getString(R.string.sGuestEmailWithColon)+" "+Customer.getEmail());
			orderInfo.append("\n");
		}
		orderInfo.append(context.getString(R.string.sOrderNumberWithColon) +" "+itineraryId);
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sHotelCheckIn)+": "+itineraryStartDate);
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sHotelCheckOut)+": "+itineraryEndDate);
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sTotalRoomsWithColon)+" "+roomCount);
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sTotalNightsWithColon)+" "+getTotalNights());
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sGuestsWithColon)+" ");
		int adultNum=getAdultNum();
		// Exactly 1 uses the singular string. Every other count goes through the plural format
		// with its number, including 0 after a failed lookup.
		if (adultNum == 1){
			orderInfo.append(context.getString(R.string.s1Adult));
		}else {
			String adultRoom = String.format(context.getString(R.string.sSeveralAdults), adultNum);
			orderInfo.append(adultRoom);
		}
		int childrenNum=getChildrenNum();
		// No children adds nothing; 2 children append ", " followed by the plural format filled
		// with 2.
		if (childrenNum != 0){
			orderInfo.append(", ");
			if (childrenNum == 1){
				orderInfo.append(context.getString(R.string.s1Child));
			}else {
				String childrenRoom = String.format(context.getString(R.string.sSeveralChildren), childrenNum);
				orderInfo.append(childrenRoom);
			}
		}
		orderInfo.append("\n");
		orderInfo.append(context.getString(R.string.sBookingDateWithColon)+" "+creationDate);

		return orderInfo.toString();
	}
	

	
	public long getItineraryId() {
		return itineraryId;
	}
	public void setItineraryId(long itineraryId) {
		this.itineraryId = itineraryId;
	}
	public long getAffiliateId() {
		return affiliateId;
	}
	public void setAffiliateId(long affiliateId) {
		this.affiliateId = affiliateId;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getItineraryStartDate() {
		return itineraryStartDate;
	}
	public void setItineraryStartDate(String itineraryStartDate) {
		this.itineraryStartDate = itineraryStartDate;
	}
	public String getItineraryEndDate() {
		return itineraryEndDate;
	}
	public void setItineraryEndDate(String itineraryEndDate) {
		this.itineraryEndDate = itineraryEndDate;
	}
	public String getAffiliateCustomerId() {
		return affiliateCustomerId;
	}
	public void setAffiliateCustomerId(String affiliateCustomerId) {
		this.affiliateCustomerId = affiliateCustomerId;
	}

	public List<HotelConfirmationBean> getHotelConfirmation() {
		return HotelConfirmation;
	}


	public void setHotelConfirmation(List<HotelConfirmationBean> hotelConfirmation) {
		HotelConfirmation = hotelConfirmation;
	}


	
}
