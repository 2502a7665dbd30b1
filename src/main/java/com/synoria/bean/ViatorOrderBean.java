/*
 * Carries one booked order as a serializable bean: voucher key and URL, item summaries and items,
 * date stamp, booking status, itinerary id, total price and currency. Beyond its accessors it
 * builds a one-line, comma-separated summary for display. It reads localized labels from the given
 * Context and values from the first item summary only.
 */
package com.synoria.bean;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.bean.viator.OrderItemSummary;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ViatorOrderBean implements Serializable {

    private String voucherKey;//订单凭证key
    private List<OrderItemSummary> itemSummaries;
    private List<ViatorItemBean> items;
    private String dateStamp;
    private String bookingStatus;
    private long itineraryId;
    private float totalPrice;
    private String currencyCode;

    private String voucherURL;

    public String getVoucherUrl() {
        return voucherURL;
    }

    public void setVoucherUrl(String voucherURL) {
        this.voucherURL = voucherURL;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public void setItemSummaries(List<OrderItemSummary> itemSummaries) {
        this.itemSummaries = itemSummaries;
    }

    public List<ViatorItemBean> getItems() {
        return items;
    }

    public void setItems(List<ViatorItemBean> items) {
        this.items = items;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     *Travel Date: ...
     *Option: ...
     Traveler(s): ...
     */
    public String getOrderSimpleInfo(Context ct){
    StringBuffer str = new StringBuffer();
    // Requires itemSummaries to be non-null and non-empty, since get(0) here would otherwise
    // throw; the travel date is appended even when null or empty, and a null date prints as
    // 'null'.
    str.append(ct.getString(R.string.sTravelDateWithColon) + " " + itemSummaries.get(0).getTravelDate());
    str.append(", ");
    // The option segment and its trailing separator are added only when the first summary has a
    // travel date; a missing grade description falls back to the localized default label.
    if(!TextUtils.isEmpty(itemSummaries.get(0).getTravelDate())){
        if (TextUtils.isEmpty(itemSummaries.get(0).getTourGradeDescription())){
            str.append(ct.getString(R.string.sOptionWithColon) + " " + ct.getString(R.string.sDefault));
        }else {
            str.append(ct.getString(R.string.sOptionWithColon) + " " + itemSummaries.get(0).getTourGradeDescription());
        }
        str.append(", ");
    }
    List<TravellerAgeBandsBean> travellerAgeBands = itemSummaries.get(0).getTravellerAgeBands();
    // Travelers are skipped entirely when the band list is null or empty, so the result can then
    // end with the separator appended after the date or option.
    if(travellerAgeBands != null && travellerAgeBands.size()!=0){
        str.append(ct.getString(R.string.sTravelerNumberWithColon) + " ");
        for(int i=0;i<travellerAgeBands.size();++i){
            TravellerAgeBandsBean bean = travellerAgeBands.get(i);
            str.append(bean.getCount() + " ");
            // A count of exactly 1 takes the singular description and any other count, including
            // 0, takes the plural one; e.g. counts 2 and 1 yield '2 <plural>, 1 <singular>'.
            if(bean.getCount() == 1){
                str.append(bean.getDescription());
            }else {
                str.append(bean.getPluralDescription());
            }
            // Commas go only between entries, so the last band has no separator after it.
            if (i != (travellerAgeBands.size()-1)) str.append(", ");
        }
    }
    return str.toString();
    }
}
