/*
 * Holds one attraction booking and turns it into localized display text: dates as epoch
 * milliseconds, traveler counts, order identifiers, address, state, option and price. getOrderInfo
 * builds a multi-line summary and getOrderSimpleInfo a one-line, comma-separated one. Both read
 * their labels from the supplied Context's string resources and format dates in the locale
 * returned by Tools.getAppLocale. Neither text uses attractionName, state or price.
 */
package com.synoria.map.bean;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttractionOrderBean implements Serializable{
    private String attractionName;
    /**
     * travelDate and bookingDate are epoch milliseconds, since the text builders wrap them in new
     * Date(long). An unset value of 0 prints as the epoch start.
     */
    private long travelDate;
    private int adultNum;
    private int childNum;
    private long bookingDate;
    private String orderNum;
    private String reference;
    private String address;
    private int state;
    private String option;
    private float price;

    public String getOption() {
        return option;
    }
    public void setOption(String option) {
        this.option = option;
    }
    public float getPrice() {
        return price;
    }
    public void setPrice(float price) {
        this.price = price;
    }
    /**
     * Produces six newline-separated lines in a fixed order: address, travel date, travelers,
     * booking date, order number and booking reference. A null address, orderNum or reference
     * prints as the text "null".
     */
    public String getOrderInfo(Context context){
        StringBuffer orderInfoBuffer = new StringBuffer();
        orderInfoBuffer.append(context.getString(R.string.sAddress)+" "+address);
        orderInfoBuffer.append("\n");
        // The pattern adds the abbreviated weekday after the year, named in the app locale. A new
        // formatter is built on each call, and the same one formats both dates.
        SimpleDateFormat sdf0 = new SimpleDateFormat("dd-MM-yyyy E", Tools.getAppLocale());
        orderInfoBuffer.append(context.getString(R.string.sTravelDateWithColon)+" "+sdf0.format(new Date(travelDate)));
        orderInfoBuffer.append("\n");
        orderInfoBuffer.append(context.getString(R.string.sTravelerNumberWithColon)+" ");
        // Exactly 1 selects the singular string. Every other count, including 0, goes through the
        // plural format, so adultNum 3 passes 3 to String.format on sSeveralAdults.
        if(adultNum == 1){
            orderInfoBuffer.append(context.getString(R.string.s1Adult));
        }else{
            orderInfoBuffer.append(String.format(context.getString(R.string.sSeveralAdults), adultNum));
        }
        // Children are left out entirely when the count is 0. Otherwise they follow the adults
        // after ", ", so 2 adults and 1 child give the plural adult text, ", ", then s1Child.
        if(childNum != 0){
            orderInfoBuffer.append(", ");
            if(childNum == 1){
                orderInfoBuffer.append(context.getString(R.string.s1Child));
            }else{
                orderInfoBuffer.append(String.format(context.getString(R.string.sSeveralChildren), childNum));
            }
        }
        orderInfoBuffer.append("\n");
        orderInfoBuffer.append(context.getString(R.string.sBookingDateWithColon)+" "+sdf0.format(new Date(bookingDate)));
        orderInfoBuffer.append("\n");
        orderInfoBuffer.append(context.getString(R.string.sOrderNumberWithColon)+" "+orderNum);
        orderInfoBuffer.append("\n");
        orderInfoBuffer.append(context.getString(R.string.sProductBookingReferenceWithColon)+" "+reference);
        return orderInfoBuffer.toString();
    }

    public String getAttractionName() {
        return attractionName;
    }
    public void setAttractionName(String attractionName) {
        this.attractionName = attractionName;
    }
    public long getTravelDate() {
        return travelDate;
    }
    public void setTravelDate(long travelDate) {
        this.travelDate = travelDate;
    }
    public int getAdultNum() {
        return adultNum;
    }
    public void setAdultNum(int adultNum) {
        this.adultNum = adultNum;
    }
    public int getChildNum() {
        return childNum;
    }
    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }
    public long getBookingDate() {
        return bookingDate;
    }
    public void setBookingDate(long bookingDate) {
        this.bookingDate = bookingDate;
    }
    public String getOrderNum() {
        return orderNum;
    }
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
    public String getReference() {
        return reference;

    }
    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }

    /**
     * One-line variant: the travel date without weekday, then the option only when it is
     * non-empty, then the travelers, each joined by ", ". The address, booking date and order
     * identifiers are not included.
     */
    public String getOrderSimpleInfo(Context context){
        StringBuffer orderInfoBuffer = new StringBuffer();
        SimpleDateFormat sdf0 = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
        orderInfoBuffer.append(context.getString(R.string.sTravelDateWithColon)+" "+sdf0.format(new Date(travelDate)));
        orderInfoBuffer.append(", ");
        if(!TextUtils.isEmpty(option)){
            orderInfoBuffer.append(context.getString(R.string.sOptionWithColon)+" "+option);
            orderInfoBuffer.append(", ");
        }
        orderInfoBuffer.append(context.getString(R.string.sTravelerNumberWithColon)+" ");
        // Uses the same traveler wording rules as getOrderInfo, so a change to the count handling
        // has to be made in both methods.
        if(adultNum == 1){
            orderInfoBuffer.append(context.getString(R.string.s1Adult));
        }else{
            orderInfoBuffer.append(String.format(context.getString(R.string.sSeveralAdults), adultNum));
        }
        if(childNum != 0){
            orderInfoBuffer.append(", ");
            if(childNum == 1){
                orderInfoBuffer.append(context.getString(R.string.s1Child));
            }else{
                orderInfoBuffer.append(String.format(context.getString(R.string.sSeveralChildren), childNum));
            }
        }
        return orderInfoBuffer.toString();
    }
}
