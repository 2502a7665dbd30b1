package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

/**
 * A room offered by a hotel ("HotelRoomResponse" of the room availability answer): its rate and
 * room type, bed types, rates, included services, images and booking conditions.
 */
public class HotelRoomResponseBean implements Serializable {
    private String rateCode;
    private String rateDescription;
    private String supplierType;
    private String smokingPreferences;
    private int rateOccupancyPerRoom;
    private int minGuestAge;
    private RoomType RoomType;
    private BedTypes BedTypes;
    private RateInfo RateInfos;
    private ValueAdds ValueAdds;
    private RoomImages RoomImages;

    public String getRateCode() {
        return rateCode;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }

    public int getMinGuestAge() {
        return minGuestAge;
    }

    public RoomType getRoomType() {
        return RoomType;
    }

    public BedTypes getBedTypes() {
        return BedTypes;
    }

    public RateInfo getRateInfos() {
        return RateInfos;
    }

    public ValueAdds getValueAdds() {
        return ValueAdds;
    }

    public RoomImages getRoomImages() {
        return RoomImages;
    }

    /**
     * The name of the rate (its description).
     */
    public String getDiscription() {
        return rateDescription;
    }

    /**
     * The long description of the room type; "" without one.
     */
    public String getDecriptionLong() {
        return RoomType == null || RoomType.getDescriptionLong() == null ? "" : RoomType.getDescriptionLong();
    }

    /**
     * The short description of the room type; "" without one.
     */
    public String getDescriptStr() {
        return RoomType == null || RoomType.getDescription() == null ? "" : RoomType.getDescription();
    }

    /**
     * The services included with the room, one a line; "" without any.
     */
    public String getFreeServer() {
        if (ValueAdds == null || ValueAdds.getValueAdd() == null) {
            return "";
        }
        return ValueAdds.getAdditioinalBenefits();
    }

    /**
     * The cancellation policy of the first rate; "" without one.
     */
    public String getCancleStr() {
        if (RateInfos == null) {
            return "";
        }
        List<RateInfoBean> rates = RateInfos.getRateInfo();
        if (rates == null || rates.isEmpty() || rates.get(0).getCancellationPolicy() == null) {
            return "";
        }
        return rates.get(0).getCancellationPolicy();
    }
}
