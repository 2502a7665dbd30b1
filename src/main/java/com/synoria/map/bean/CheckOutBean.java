/*
 * Holds the data a booking screen needs for one checkout. It is filled in one step by setCartBean
 * from a CartBean, and otherwise through plain accessors. setCartBean copies the price, date,
 * room, rate and tour fields, picks a default bed type, and rebuilds guestList from the tour price
 * bands and the room count. It must therefore run before guestList or the fields it sets are read
 * or edited. Contact fields, the question map, reservation info, country code and the child fields
 * are not touched by it and are filled separately. getNights and getViatorBookingTotalPrice derive
 * values from the copied dates and from the tour band map.
 */
package com.synoria.map.bean;

import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.HotelFeeBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 预定界面所要的数据
 */
public class CheckOutBean implements Serializable {
    /**
     * Kind of booking. setCartBean treats the value 1 as the case that appends one blank guest
     * entry per unit of count; any other value adds none.
     */
    private int type;
    private String address;
    /**
     * Check-in and check-out instants. getNights treats their difference as milliseconds, so both
     * must use the same clock and unit.
     */
    private long checkIn;
    private long checkOut;
    /**
     * setCartBean copies price into adultPrice as well, so the two start equal until one of them
     * is set on its own.
     */
    private float price;
    private float taxFeePrice;
    /**
     * setCartBean also copies this into adultCount. When type is 1, it is the number of blank
     * guest entries appended to guestList.
     */
    private int count;

    private String hotelId;
    private String hotelPhoneNumber;
    private String roomUrl;

    private int unit;


    /**
     * setCartBean fills both option and tourGradeCode from CartBean.getOption, and productCode
     * from getBookingId. option and tourGradeCode therefore hold the same value until one of them
     * is set separately.
     */
    private String option;
    private String productCode;
    private String tourGradeCode;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    private String currencyCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Not set by setCartBean; callers fill it only through setCountryCode.
     */
    private String countryCode;

    public double getStaticLng() {
        return staticLng;
    }

    public void setStaticLng(double staticLng) {
        this.staticLng = staticLng;
    }

    public double getStaticLat() {
        return staticLat;
    }

    public void setStaticLat(double staticLat) {
        this.staticLat = staticLat;
    }

    public String getStaticName() {
        return staticName;
    }

    public void setStaticName(String staticName) {
        this.staticName = staticName;
    }

    /**
     * This coordinate pair and staticName are copied straight from CartBean at the end of
     * setCartBean, with no range check on the doubles.
     */
    private double staticLng;
    private double staticLat;
    private String  staticName;


    /**
     * viator数据
     */

    private Map<Long,ViatorCartBean> viatorCartBeanMap;

    public List<ViatorBookingQuestions> getQuestionses() {
        return questionses;
    }

    public void setQuestionses(List<ViatorBookingQuestions> questionses) {
        this.questionses = questionses;
    }

    /**
     * Booking questions copied from CartBean.getBookingQuestionses. The Integer-keyed questionMap
     * is a separate field that setCartBean does not fill.
     */
    private List<ViatorBookingQuestions> questionses;

    public List<HotelFeeBean> getHotelFeeBeanList() {
        return hotelFeeBeanList;
    }

    public void setHotelFeeBeanList(List<HotelFeeBean> hotelFeeBeanList) {
        this.hotelFeeBeanList = hotelFeeBeanList;
    }

    private List<HotelFeeBean> hotelFeeBeanList;

    public String getSelectLangService() {
        return selectLangService;
    }

    public void setSelectLangService(String selectLangService) {
        this.selectLangService = selectLangService;
    }

    public String getSelectHotel() {
        return selectHotel;
    }

    public void setSelectHotel(String selectHotel) {
        this.selectHotel = selectHotel;
    }

    /**
     * selectLangService, selectHotel, email and phone are never set by setCartBean. They keep
     * earlier values or null until their setters run.
     */
    private String selectLangService;

     public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String selectHotel;
    private String email;
    private String phone;

    public Map<Integer, ViatorBookingQuestions> getQuestionMap() {
        return questionMap;
    }

    public void setQuestionMap(Map<Integer, ViatorBookingQuestions> questionMap) {
        this.questionMap = questionMap;
    }

    /**
     * Filled only through setQuestionMap, unlike questionses, which setCartBean copies.
     */
    private Map<Integer,ViatorBookingQuestions> questionMap;

    private boolean hotelPickup;

    public POIDetailBookInfoBean getPoiDetailBookInfoBean() {
        return poiDetailBookInfoBean;
    }

    public void setPoiDetailBookInfoBean(POIDetailBookInfoBean poiDetailBookInfoBean) {
        this.poiDetailBookInfoBean = poiDetailBookInfoBean;
    }

    private POIDetailBookInfoBean poiDetailBookInfoBean;


    /**
     * Overwrites this bean from cartBean, which must not be null or the first getter throws
     * NullPointerException. Fields are assigned in order, and later assignments win. For example,
     * bedTypeBean first takes cartBean's own bed type and is then replaced by the first entry of
     * bedTypeBeanList when that list is non-empty. guestList is always replaced with a new list,
     * so any list passed earlier to setGuestList is dropped. Calling this twice with the same
     * cartBean gives the same guest list, not a doubled one.
     */
    public void setCartBean(CartBean cartBean){
        type = cartBean.getType();
        checkIn = cartBean.getCheckIn();
        checkOut = cartBean.getCheckOut();
        price = cartBean.getPrice();
        taxFeePrice = cartBean.getTaxPrice();
        count = cartBean.getCount();
        hotelId = cartBean.getHotelId();
        roomUrl = cartBean.getRoomUrl();
        address = cartBean.getAddress();

        // adultCount and adultPrice reuse the same count and price getters used for count and
        // price above, so they mirror those values at copy time.
        adultCount = cartBean.getCount();
        hotelPhoneNumber = cartBean.getHotelPhoneNumber();
        adultPrice = cartBean.getPrice();
        travelDate = cartBean.getTravelDate();
        pictureId = cartBean.getPictureId();
        path = cartBean.getPath();
        title = cartBean.getName();
        viatorCartBeanMap = cartBean.getViatorCartBeanMap();
        option = cartBean.getOption();

        rateCode = cartBean.getRateCode();
        roomTypeCode = cartBean.getRoomTypeCode();
        bedTypeBean = cartBean.getBedTypeBean();
        supplierType = cartBean.getSupplierType();
        roomGroup = cartBean.getRoomGroup();
        smokingPreferences = cartBean.getSmokingPreferences();
        bFreeCancel = cartBean.isbFreeCancel();
        cancellationPolicyStr = cartBean.getCancellationPolicyStr();

        surchargeList = cartBean.getSurchargeList();
        grossProfitOnline = cartBean.getGrossProfitOnline();
        payLaterPrice = cartBean.getPayLaterPrice();
        bedTypeBeanList = cartBean.getBedTypeBeanList();
        roomName = cartBean.getRoomName();
        checkInInstructionStr = cartBean.getCheckInInstruction();
        bPayNow = cartBean.isbPayNow();
        // Runs after both bed type fields are copied, so a non-empty list overrides
        // getBedTypeBean. A null or empty list keeps the value from getBedTypeBean, which may
        // itself be null.
        if(bedTypeBeanList != null && bedTypeBeanList.size() != 0){
            bedTypeBean = bedTypeBeanList.get(0);
        }
        // productCode comes from the booking id. tourGradeCode reads getOption, the same source as
        // option.
        productCode = cartBean.getBookingId();
        tourGradeCode = cartBean.getOption();
        roomArea = cartBean.getRoomArea();
        rateKey = cartBean.getRateKey();
        unit = cartBean.getUnit();

        // A fresh list on each call, so guests built by an earlier call do not accumulate. Tour
        // band guests go in first, then any blank hotel entries.
        guestList = new ArrayList<GuestInfoBean>();
        // Adds one guest per unit of each band's count, visiting bands in the map's own iteration
        // order. A band with a count of 0 or less adds none. A null value in the map throws
        // NullPointerException when its count is read.
        if(viatorCartBeanMap != null){
            Set<Long> set = viatorCartBeanMap.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()){
                // The raw iterator yields Object, which is cast to Long and unboxed, so a null key
                // throws NullPointerException here.
                long key = (Long) iterator.next();
                ViatorCartBean viatorCartBean = viatorCartBeanMap.get(key);
                int total = viatorCartBean.getCount();
                for(int i = 0; i < total; i++){
                    GuestInfoBean guestInfoBean = new GuestInfoBean();
                    // The band id is cast to int before it is stored on the guest entry.
                    guestInfoBean.setBandId((int) viatorCartBean.getBandId());
                    guestInfoBean.setBandName(viatorCartBean.getBandName());
                    // Labels are numbered from 1 within each band. A band named Adult with a count
                    // of 2 gives "Adult 1" and "Adult 2", and a second band restarts at 1.
                    guestInfoBean.setDescriptionName(viatorCartBean.getBandName() + " " +(i + 1) );
                    guestList.add(guestInfoBean);
                }
            }
        }

        // hotel bookings get one empty guest entry per room
        if(type == 1){
            // These blank entries come after any tour band guests. A count of 0 or less adds none,
            // and the guest list then holds only tour guests.
            for(int i = 0; i < count; i++){
                GuestInfoBean guestInfoBean = new GuestInfoBean();
                guestList.add(guestInfoBean);
            }
        }

        // The remaining fields are copied after guestList is built and play no part in the guest
        // logic.
        hotelPickup = cartBean.isHotelPickup();
        questionses = cartBean.getBookingQuestionses();
        langService = cartBean.getLangService();
        hotelFeeBeanList = cartBean.getHotelFeeBeanList();
        currencyCode = cartBean.getCurrencyCode();
        poiDetailBookInfoBean = cartBean.getPoiDetailBookInfoBean();
        staticLng = cartBean.getStaticLng();
        staticLat = cartBean.getStaticLat();
        staticName = cartBean.getStaticName();

    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getRateKey() {
        return rateKey;
    }

    public void setRateKey(String rateKey) {
        this.rateKey = rateKey;
    }

    private String rateKey;

    public String getRoomArea() {
        return roomArea;
    }

    public void setRoomArea(String roomArea) {
        this.roomArea = roomArea;
    }

    private String roomArea;

    public boolean isbPayNow() {
        return bPayNow;
    }

    public void setbPayNow(boolean bPayNow) {
        this.bPayNow = bPayNow;
    }

    private boolean bPayNow;

    public String getCheckInInstructionStr() {
        return checkInInstructionStr;
    }

    public void setCheckInInstructionStr(String checkInInstructionStr) {
        this.checkInInstructionStr = checkInInstructionStr;
    }

    private String checkInInstructionStr;

    public boolean isbFreeCancel() {
        return bFreeCancel;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    private String roomName;

    public void setbFreeCancel(boolean bFreeCancel) {
        this.bFreeCancel = bFreeCancel;
    }

    private boolean bFreeCancel;

    public String getCancellationPolicyStr() {
        return cancellationPolicyStr;
    }

    public void setCancellationPolicyStr(String cancellationPolicyStr) {
        this.cancellationPolicyStr = cancellationPolicyStr;
    }

    private String cancellationPolicyStr;

    public List<Surcharge> getSurchargeList() {
        return surchargeList;
    }

    public void setSurchargeList(List<Surcharge> surchargeList) {
        this.surchargeList = surchargeList;
    }

    private List<Surcharge> surchargeList;

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public void setGrossProfitOnline(float grossProfitOnline) {
        this.grossProfitOnline = grossProfitOnline;
    }

    private float grossProfitOnline;

    public float getPayLaterPrice() {
        return payLaterPrice;
    }

    public void setPayLaterPrice(float payLaterPrice) {
        this.payLaterPrice = payLaterPrice;
    }

    private float payLaterPrice;

    public List<BedTypeBean> getBedTypeBeanList() {
        return bedTypeBeanList;
    }

    public void setBedTypeBeanList(List<BedTypeBean> bedTypeBeanList) {
        this.bedTypeBeanList = bedTypeBeanList;
    }

    private List<BedTypeBean> bedTypeBeanList;

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public void setSmokingPreferences(String smokingPreferences) {
        this.smokingPreferences = smokingPreferences;
    }

    private String smokingPreferences;

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    private String rateCode;
    private String roomTypeCode;
    private String supplierType;

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }


    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    /**
     * Default bed type. setCartBean may replace it with the first entry of bedTypeBeanList.
     */
    private BedTypeBean bedTypeBean;

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }

    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }

    /**
     * Starts as an empty list, so getGuestList returns non-null before setCartBean runs, unless
     * setGuestList is passed null.
     */
    private List<GuestInfoBean> guestList = new ArrayList<GuestInfoBean>();

    public List<GuestInfoBean> getGuestList() {
        return guestList;
    }

    public void setGuestList(List<GuestInfoBean> guestList) {
        this.guestList = guestList;
    }

    /**
     * Not set by setCartBean; filled only through setReservationInfo.
     */
    private ReservationInfo reservationInfo;

    public ReservationInfo getReservationInfo() {
        return reservationInfo;
    }

    public void setReservationInfo(ReservationInfo reservationInfo) {
        this.reservationInfo = reservationInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }

    public long getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getTaxFeePrice() {
        return taxFeePrice;
    }

    public void setTaxFeePrice(float taxFeePrice) {
        this.taxFeePrice = taxFeePrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    /**
     * childCount and childPrice are never set by setCartBean and stay at 0 until their setters are
     * called.
     */
    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public float getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(float childPrice) {
        this.childPrice = childPrice;
    }

    public float getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(float adultPrice) {
        this.adultPrice = adultPrice;
    }

    public long getTravelDate() {
        return travelDate;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public Map<Long, ViatorCartBean> getViatorCartBeanMap() {
        return viatorCartBeanMap;
    }

    public void setViatorCartBeanMap(Map<Long, ViatorCartBean> viatorCartBeanMap) {
        this.viatorCartBeanMap = viatorCartBeanMap;
    }

    public void setTravelDate(long travelDate) {
        this.travelDate = travelDate;
    }

    public long getPictureId() {
        return pictureId;
    }

    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    //总住的晚数
    public int getNights(){
        // The difference is divided by 86,400,000 ms and rounded, so a one-hour daylight saving
        // shift does not change the count: 23 hours gives 1. A checkOut before checkIn gives zero
        // or a negative number.
        return (int)Math.round((checkOut - checkIn)/(1000.0 * 60l * 60l * 24l));
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0.0f when the band map is null or empty. Otherwise it folds each band's price and
     * count into a running total with Tools.operFloat, using the operation codes noted inside the
     * loop. With those codes, bands priced 20.0 with count 2 and 5.0 with count 3 total 55.0. The
     * sum visits bands in the map's iteration order, and a null value in the map throws
     * NullPointerException.
     */
    public float getViatorBookingTotalPrice(){
        float totalPrice = 0.0f;
        if(viatorCartBeanMap != null && viatorCartBeanMap.size() != 0){
            Set<Long> keySet = viatorCartBeanMap.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()){
                // The raw iterator's key is cast and unboxed, so a null key throws
                // NullPointerException.
                long sbandId = (long)iterator.next();
                ViatorCartBean viatorCartBean = viatorCartBeanMap.get(sbandId);
                // 3: multiply, 1: add
                float price = Tools.operFloat(viatorCartBean.getPrice(),viatorCartBean.getCount(), 3);
                totalPrice = Tools.operFloat(price,totalPrice, 1);
            }
            return totalPrice;

        }
        return 0.0f;
    }

    /**
     * adultPrice, travelDate, pictureId, path and title are all set by setCartBean; title comes
     * from CartBean.getName.
     */
    private float adultPrice;
    private long travelDate;
    private long pictureId;
    private String path;
    private String title;
    private int adultCount;
    private int childCount;
    private float childPrice;

    public String getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }

    private String roomGroup;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTourGradeCode() {
        return tourGradeCode;
    }

    public void setTourGradeCode(String tourGradeCode) {
        this.tourGradeCode = tourGradeCode;
    }

    public boolean isHotelPickup() {
        return hotelPickup;
    }

    public void setHotelPickup(boolean hotelPickup) {
        this.hotelPickup = hotelPickup;
    }

    public Map<String, String> getLangService() {
        return langService;
    }

    public void setLangService(Map<String, String> langService) {
        this.langService = langService;
    }

    /**
     * Copied from CartBean.getLangService. The single-string selectLangService is a separate field
     * that setCartBean does not touch.
     */
    private Map<String,String> langService;

}
