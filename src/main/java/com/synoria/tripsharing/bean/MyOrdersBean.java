package com.synoria.tripsharing.bean;

import java.util.List;

/**
 * The reply listing the trip sharing orders of a user: {"orderInfor":[...]}.
 */
public class MyOrdersBean {
    public List<OrderInfor> orderInfor;


    /** An order: its id, payment state ("2" ... "7") and the sharing bought. */
    public static class OrderInfor {
        public String id;
        public String payStatus;
        public long createTime;
        public TripSharing TRIPSHARING;
    }

    /** The sharing an order is for. */
    public static class TripSharing {
        public String userId;
        public String buyerUserId;
        public String sharingName;
        public String sharingPrice;
        public String currency;
        public String checkInDate;
        public String checkOutDate;
        public long updateTime;
        public List<Photo> photos;
        public AdditionInfo additionInfo;
    }

    /** A photo of the sharing. */
    public static class Photo {
        public String thumUrl;
    }

    /** The details of the sharing that an order shows. */
    public static class AdditionInfo {
        public String yourOffer;
    }
}
