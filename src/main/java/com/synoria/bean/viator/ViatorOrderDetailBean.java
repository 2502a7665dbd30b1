/*
 * Carries one booked item's detail as a serializable bean: itinerary and item ids, product code
 * and title, travel and booking dates, price, currency, sort type, a ViatorBookingStatus, voucher
 * key and URL, and item summaries. getOrderInfo turns it into a multi-line text block with
 * localized labels from the given Context. Address, travel date, travelers and order number come
 * from the first item summary, while booking date and itinerary id come from this bean's own
 * fields.
 */
package com.synoria.bean.viator;

import android.content.Context;

import com.synoria.map.bean.TravellerAgeBandsBean;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ViatorOrderDetailBean implements Serializable{

    private long itineraryId;
    private long itemId;
    private String productCode;
    private String travelDate;
    private float price;
    private int sortType;
    private ViatorBookingStatus bookingStatus;
    private String productTitle;
    private List<OrderItemSummary> itemSummaries;
    private String bookingDate;
    private String voucherKey;
    private String voucherURL;
    private String currencyCode;

    public String getBookingDate() {
        return bookingDate;
    }

    public String getVoucherURL() {
        return voucherURL;
    }

    public void setVoucherURL(String voucherURL) {
        this.voucherURL = voucherURL;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public ViatorBookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(ViatorBookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public void setItemSummaries(List<OrderItemSummary> itemSummaries) {
        this.itemSummaries = itemSummaries;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }


    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }


    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }


    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    /**
     *  Address: ...
     *  Travel Date: ...
     *  Traveler(s): ...
     *  Booking Date: ...
     *  Order Number: ...
     *  Product Booking Reference: ...
     */
    public String getOrderInfo(Context ct){
        StringBuffer info = new StringBuffer();
        // Requires itemSummaries to be non-null and non-empty, as get(0) here would otherwise
        // throw; a null departure point prints as 'null' after the label.
        String departsFrom = itemSummaries.get(0).getDepartsFrom();
        info.append(ct.getString(R.string.sAddress) + " " + departsFrom);
        info.append("\n");
        String travelDate = itemSummaries.get(0).getTravelDate();
        info.append(ct.getString(R.string.sTravelDateWithColon) + " " + travelDate);
        info.append("\n");
        info.append(ct.getString(R.string.sTravelerNumberWithColon) + " ");
        List<TravellerAgeBandsBean> travellerAgeBands = itemSummaries.get(0).getTravellerAgeBands();
        // The first summary must also supply a non-null band list, since the loop reads its size
        // directly; an empty list leaves the traveler line as the label alone.
        for(int i=0;i<travellerAgeBands.size();++i){
            TravellerAgeBandsBean bean = travellerAgeBands.get(i);
            info.append(bean.getCount() + " ");
            // Count 1 uses the singular description and any other count the plural, with commas
            // only between entries; e.g. counts 1 and 3 give '1 <singular>, 3 <plural>'.
            if(bean.getCount() == 1) {
                info.append(bean.getDescription());
            }else{
                info.append(bean.getPluralDescription());
            }
            if (i != (travellerAgeBands.size()-1)) info.append(", ");
        }
        info.append("\n");
        info.append(ct.getString(R.string.sBookingDateWithColon) + " " + bookingDate);
        info.append("\n");
        // The order number comes from the first summary's item id, not from this bean's itemId
        // field.
        info.append(ct.getString(R.string.sOrderNumberWithColon) + " " + itemSummaries.get(0).getItemId());
        info.append("\n");
        // The last line gets no trailing newline, so the block has exactly six lines: address,
        // travel date, travelers, booking date, order number and booking reference.
        info.append(ct.getString(R.string.sProductBookingReferenceWithColon) + " " + itineraryId);
        return info.toString();
    }
}
