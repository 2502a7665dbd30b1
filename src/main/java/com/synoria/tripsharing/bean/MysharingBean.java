package com.synoria.tripsharing.bean;

import java.util.List;

/**
 * The reply listing sharings: {"sharingObjs":[...]}.
 */
public class MysharingBean {
    public List<SharingObjs> sharingObjs;


    /** A sharing of the user: its fields as the server sends them; additionInfo and photos are JSON text. */
    public static class SharingObjs {
        public String oid;
        public String userId;
        public String buyerUserId;
        public String sharingType;
        public String sharingName;
        public String sharingPrice;
        public String currency;
        public String checkInDate;
        public String checkOutDate;
        public String detailedInfo;
        public String x;
        public String y;
        public String status;
        public String readNum;
        public String likeNum;
        public String likedUserIds;
        public String webPageURL;
        public String photos;
        public String additionInfo;
        public long createTime;
        public long updateTime;
    }

    /** The details that depend on the kind of sharing, read from SharingObjs.additionInfo. */
    public static class AdditionInfo {
        public String address;
        public String airCondition;
        public String basicProtection;
        public String bedtype;
        public String carCategory;
        public String checkInTime;
        public String co2Emission;
        public String co2EmissionUnit;
        public String cusine;
        public String depAddress;
        public String depLocationX;
        public String depLocationY;
        public String distanceInKM;
        public String door;
        public String freeAnimation;
        public String freeBreakfast;
        public String freeDinner;
        public String freeGPS;
        public String freeLunch;
        public String gender;
        public String language1;
        public String language2;
        public String language3;
        public String language4;
        public String mileage;
        public String offerPlace;
        public String personalAccident;
        public String roomName;
        public String roomNumber;
        public String roomSurface;
        public String roomSurfaceUnit;
        public int shareCategory;
        public String speedbox;
        public String star;
        public String suitcase;
        public String theftProtection;
        public String totalGuest;
        public String totalPrice;
        public String totalPriceCurrency;
        public String yourOffer;
    }
}
