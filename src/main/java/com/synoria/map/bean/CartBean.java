package com.synoria.map.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoria.utils.Tools;
import java.io.Serializable;
import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.HotelFeeBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import java.util.List;
import java.util.Map;

/**
 * One item of the shopping cart: a hotel room (type 1) or a Viator activity (type 2). It is kept
 * in the local table per user; the nested parts are stored there as JSON text (the *Str fields)
 * and rebuilt by their getters after a load.
 */
public class CartBean implements Serializable {

	private String address;
	private BedTypeBean bedTypeBean;
	private List<BedTypeBean> bedTypeBeanList;
	private String bookInfoStr;
	public String bookingId;
	private List<ViatorBookingQuestions> bookingQuestionses;
	private String cancellationPolicyStr;
	private long checkIn;
	private String checkInInstruction;
	private long checkOut;
	private int count;
	private int coupon;
	private String currencyCode;
	private float grossProfitOnline;
	private List<HotelFeeBean> hotelFeeBeanList;
	private String hotelId;
	private String hotelPhoneNumber;
	private Map<String,String> langService;
	private String name;
	private String option;
	private String path;
	private float payLaterPrice;
	private long pictureId;
	public POIDetailBookInfoBean poiDetailBookInfoBean;
	private float price;
	private long productId;
	private String rateCode;
	private String rateKey;
	private String roomArea;
	private String roomGroup;
	private String roomName;
	private String roomTypeCode;
	private String roomUrl;
	private String smokingPreferences;
	private double staticLat;
	private double staticLng;
	private String staticName;
	private String supplierType;
	private List<Surcharge> surchargeList;
	private float taxPrice;
	private long travelDate;
	private int type;
	private int unit;
	private Map<Long,ViatorCartBean> viatorCartBeanMap;
	private boolean hotelPickup;
	private boolean bFreeCancel;
	private boolean bPayNow;
	private float basePrice;
	private int id;
	private String bedTypeStr;
	private String bedTypeListStr;
	private String surchargeListStr;
	private String bookingQuestionseStr;
	private String langServiceStr;
	private long userId;
	private String viatorCartBeanMapStr;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BedTypeBean getBedTypeBean() {
		if (bedTypeBean == null && !TextUtils.isEmpty(bedTypeStr)) {
			bedTypeBean = new Gson().fromJson(bedTypeStr, BedTypeBean.class);
		}
		return bedTypeBean;
	}

	public List<BedTypeBean> getBedTypeBeanList() {
		if (bedTypeBeanList == null && !TextUtils.isEmpty(bedTypeListStr)) {
			bedTypeBeanList = new Gson().fromJson(bedTypeListStr, new TypeToken<List<BedTypeBean>>() {
			}.getType());
		}
		return bedTypeBeanList;
	}

	public String getBookInfoStr() {
		return bookInfoStr;
	}

	public void setBookInfoStr(String bookInfoStr) {
		this.bookInfoStr = bookInfoStr;
	}

	public String getBookingId() {
		return bookingId;
	}

	public List<ViatorBookingQuestions> getBookingQuestionses() {
		if (bookingQuestionses == null && !TextUtils.isEmpty(bookingQuestionseStr)) {
			bookingQuestionses = new Gson().fromJson(bookingQuestionseStr, new TypeToken<List<ViatorBookingQuestions>>() {
			}.getType());
		}
		return bookingQuestionses;
	}

	public void setBookingQuestionses(List<ViatorBookingQuestions> bookingQuestionses) {
		this.bookingQuestionses = bookingQuestionses;
	}

	public String getCancellationPolicyStr() {
		return cancellationPolicyStr;
	}

	public void setCancellationPolicyStr(String cancellationPolicyStr) {
		this.cancellationPolicyStr = cancellationPolicyStr;
	}

	public long getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(long checkIn) {
		this.checkIn = checkIn;
	}

	public String getCheckInInstruction() {
		return checkInInstruction;
	}

	public void setCheckInInstruction(String checkInInstruction) {
		this.checkInInstruction = checkInInstruction;
	}

	public long getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(long checkOut) {
		this.checkOut = checkOut;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public float getGrossProfitOnline() {
		return grossProfitOnline;
	}

	public void setGrossProfitOnline(float grossProfitOnline) {
		this.grossProfitOnline = grossProfitOnline;
	}

	public List<HotelFeeBean> getHotelFeeBeanList() {
		return hotelFeeBeanList;
	}

	public void setHotelFeeBeanList(List<HotelFeeBean> hotelFeeBeanList) {
		this.hotelFeeBeanList = hotelFeeBeanList;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getHotelPhoneNumber() {
		return hotelPhoneNumber;
	}

	public void setHotelPhoneNumber(String hotelPhoneNumber) {
		this.hotelPhoneNumber = hotelPhoneNumber;
	}

	public Map<String,String> getLangService() {
		if (langService == null && !TextUtils.isEmpty(langServiceStr)) {
			langService = new Gson().fromJson(langServiceStr, new TypeToken<Map<String, String>>() {
			}.getType());
		}
		return langService;
	}

	public void setLangService(Map<String,String> langService) {
		this.langService = langService;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Nights between checkIn and checkOut (millisecond timestamps), rounded, so a one-hour
	 * daylight saving shift does not change the count.
	 */
	public int getNights() {
		return (int) Math.round((checkOut - checkIn) / (1000.0 * 60L * 60L * 24L));
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public float getPayLaterPrice() {
		return payLaterPrice;
	}

	public void setPayLaterPrice(float payLaterPrice) {
		this.payLaterPrice = payLaterPrice;
	}

	public long getPictureId() {
		return pictureId;
	}

	public void setPictureId(long pictureId) {
		this.pictureId = pictureId;
	}

	public POIDetailBookInfoBean getPoiDetailBookInfoBean() {
		return poiDetailBookInfoBean;
	}

	public void setPoiDetailBookInfoBean(POIDetailBookInfoBean poiDetailBookInfoBean) {
		this.poiDetailBookInfoBean = poiDetailBookInfoBean;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getRateCode() {
		return rateCode;
	}

	public void setRateCode(String rateCode) {
		this.rateCode = rateCode;
	}

	public String getRateKey() {
		return rateKey;
	}

	public void setRateKey(String rateKey) {
		this.rateKey = rateKey;
	}

	public String getRoomArea() {
		return roomArea;
	}

	public void setRoomArea(String roomArea) {
		this.roomArea = roomArea;
	}

	public String getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(String roomGroup) {
		this.roomGroup = roomGroup;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomTypeCode() {
		return roomTypeCode;
	}

	public void setRoomTypeCode(String roomTypeCode) {
		this.roomTypeCode = roomTypeCode;
	}

	public String getRoomUrl() {
		return roomUrl;
	}

	public void setRoomUrl(String roomUrl) {
		this.roomUrl = roomUrl;
	}

	public String getSmokingPreferences() {
		return smokingPreferences;
	}

	public void setSmokingPreferences(String smokingPreferences) {
		this.smokingPreferences = smokingPreferences;
	}

	public double getStaticLat() {
		return staticLat;
	}

	public void setStaticLat(double staticLat) {
		this.staticLat = staticLat;
	}

	public double getStaticLng() {
		return staticLng;
	}

	public void setStaticLng(double staticLng) {
		this.staticLng = staticLng;
	}

	public String getStaticName() {
		return staticName;
	}

	public void setStaticName(String staticName) {
		this.staticName = staticName;
	}

	public String getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(String supplierType) {
		this.supplierType = supplierType;
	}

	public List<Surcharge> getSurchargeList() {
		if (surchargeList == null && !TextUtils.isEmpty(surchargeListStr)) {
			surchargeList = new Gson().fromJson(surchargeListStr, new TypeToken<List<Surcharge>>() {
			}.getType());
		}
		return surchargeList;
	}

	public float getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(float taxPrice) {
		this.taxPrice = taxPrice;
	}

	public long getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(long travelDate) {
		this.travelDate = travelDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	/**
	 * Sum of price times count over the Viator age bands; 0 without bands.
	 */
	public float getViatorBookingTotalPrice() {
		float totalPrice = 0.0f;
		Map<Long, ViatorCartBean> map = getViatorCartBeanMap();
		if (map != null) {
			for (ViatorCartBean viatorCartBean : map.values()) {
				float price = Tools.operFloat(viatorCartBean.getPrice(), viatorCartBean.getCount(), 3);
				totalPrice = Tools.operFloat(price, totalPrice, 1);
			}
		}
		return totalPrice;
	}

	public Map<Long,ViatorCartBean> getViatorCartBeanMap() {
		if (viatorCartBeanMap == null && !TextUtils.isEmpty(viatorCartBeanMapStr)) {
			viatorCartBeanMap = new Gson().fromJson(viatorCartBeanMapStr, new TypeToken<Map<Long, ViatorCartBean>>() {
			}.getType());
		}
		return viatorCartBeanMap;
	}

	public void setViatorCartBeanMap(Map<Long,ViatorCartBean> viatorCartBeanMap) {
		this.viatorCartBeanMap = viatorCartBeanMap;
	}

	/**
	 * The price of one Viator cart item: one booked group, all its bands together.
	 */
	public float getViatorDisplayPrice() {
		return getViatorBookingTotalPrice();
	}

	public boolean isHotelPickup() {
		return hotelPickup;
	}

	public void setHotelPickup(boolean hotelPickup) {
		this.hotelPickup = hotelPickup;
	}

	public boolean isbFreeCancel() {
		return bFreeCancel;
	}

	public void setbFreeCancel(boolean bFreeCancel) {
		this.bFreeCancel = bFreeCancel;
	}

	public boolean isbPayNow() {
		return bPayNow;
	}

	public void setbPayNow(boolean bPayNow) {
		this.bPayNow = bPayNow;
	}

	public void setBasePrice(float basePrice) {
		this.basePrice = basePrice;
	}

	public void setBookingQuestionseStr(String bookingQuestionseStr) {
		this.bookingQuestionseStr = bookingQuestionseStr;
	}

	public void setLangServiceStr(String langServiceStr) {
		this.langServiceStr = langServiceStr;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setViatorCartBeanMapStr(String viatorCartBeanMapStr) {
		this.viatorCartBeanMapStr = viatorCartBeanMapStr;
	}



	public void setBedTypeBean(BedTypeBean bedTypeBean) {
		this.bedTypeBean = bedTypeBean;
	}

	public void setBedTypeBeanList(List<BedTypeBean> bedTypeBeanList) {
		this.bedTypeBeanList = bedTypeBeanList;
	}

	public void setSurchargeList(List<Surcharge> surchargeList) {
		this.surchargeList = surchargeList;
	}

	public void setBedTypeStr(String bedTypeStr) {
		this.bedTypeStr = bedTypeStr;
	}

	public void setBedTypeListStr(String bedTypeListStr) {
		this.bedTypeListStr = bedTypeListStr;
	}

	public void setSurchargeListStr(String surchargeListStr) {
		this.surchargeListStr = surchargeListStr;
	}
}
