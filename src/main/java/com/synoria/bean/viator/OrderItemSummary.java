package com.synoria.bean.viator;

import com.synoria.map.bean.TravellerAgeBandsBean;
import java.util.List;

/**
 * Viator: one booked item of an itinerary.
 */
public class OrderItemSummary implements java.io.Serializable {

    private long itemId;
    private String productTitle;
    private String departsFrom;
    private String travelDate;
    private String tourGradeDescription;
    private List<TravellerAgeBandsBean> travellerAgeBands;
    private ViatorBookingStatus bookingStatus;
    private String voucherURL;

    public long getItemId() {
        return itemId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getDepartsFrom() {
        return departsFrom;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public String getTourGradeDescription() {
        return tourGradeDescription;
    }

    public List<TravellerAgeBandsBean> getTravellerAgeBands() {
        return travellerAgeBands;
    }

    public ViatorBookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public String getVoucherURL() {
        return voucherURL;
    }
}
