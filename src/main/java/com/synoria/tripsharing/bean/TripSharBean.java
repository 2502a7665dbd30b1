package com.synoria.tripsharing.bean;

import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A trip sharing (an offer a user shares: a room, a ride, a guided tour ...), as the trip sharing
 * services send it (Gson). boobuzInfoBean, the sharer's profile, and distance are filled in by the
 * app.
 */
public class TripSharBean implements Serializable {
    private long oid;
    private long sharingId;
    private long userId;
    private int sharingType;
    private String sharingName;
    private float sharingPrice;
    private String currency;
    private String checkInDate;
    private String checkOutDate;
    private String detailedInfo;
    private float posX;
    private float posY;
    private double x;
    private double y;
    private int likeNum;
    private int readNum;
    private long createTime;
    private String webPageURL;
    private List<PhotoInfo> photos;
    private AdditionInfoBean additionInfo;
    private BoobuzInfoBean boobuzInfoBean;
    private String distance;

    public long getOid() {
        return oid;
    }

    public long getSharingId() {
        return sharingId;
    }

    public long getUserId() {
        return userId;
    }

    public int getSharingType() {
        return sharingType;
    }

    public String getSharingName() {
        return sharingName;
    }

    public float getSharingPrice() {
        return sharingPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public String getDetailedInfo() {
        return detailedInfo;
    }

    public void setDetailedInfo(String detailedInfo) {
        this.detailedInfo = detailedInfo;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getWebPageURL() {
        return webPageURL;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public AdditionInfoBean getAdditionInfo() {
        return additionInfo;
    }

    public BoobuzInfoBean getBoobuzInfoBean() {
        return boobuzInfoBean;
    }

    public void setBoobuzInfoBean(BoobuzInfoBean boobuzInfoBean) {
        this.boobuzInfoBean = boobuzInfoBean;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /** The details that depend on the kind of sharing (the "additionInfo" object). */
    public static class AdditionInfoBean implements Serializable {
        private String address;
        private String airCondition;
        private String basicProtection;
        private String bedtype;
        private String carCategory;
        private String co2Emission;
        private String co2EmissionUnit;
        private String cusine;
        private String depAddress;
        private String door;
        private String freeAnimation;
        private String freeBreakfast;
        private String freeDinner;
        private String freeGPS;
        private String freeLunch;
        private String gender;
        private String language1;
        private String language2;
        private String language3;
        private String language4;
        private String mileage;
        private String offerPlace;
        private String personalAccident;
        private String roomName;
        private String roomSurface;
        private String roomSurfaceUnit;
        private String shareCategory;
        private String speedbox;
        private String star;
        private String suitcase;
        private String theftProtection;
        private String totalGuest;
        private float totalPrice;
        private String totalPriceCurrency;
        private String yourOffer;

        public String getAddress() {
            return address;
        }

        public String getAirCondition() {
            return airCondition;
        }

        public String getBasicProtection() {
            return basicProtection;
        }

        public String getBedtype() {
            return bedtype;
        }

        public String getCarCategory() {
            return carCategory;
        }

        public String getCo2Emission() {
            return co2Emission;
        }

        public String getCo2EmissionUnit() {
            return co2EmissionUnit;
        }

        public String getCusine() {
            return cusine;
        }

        public String getDepAddress() {
            return depAddress;
        }

        public String getDoor() {
            return door;
        }

        public String getFreeAnimation() {
            return freeAnimation;
        }

        public String getFreeBreakfast() {
            return freeBreakfast;
        }

        public String getFreeDinner() {
            return freeDinner;
        }

        public String getFreeGPS() {
            return freeGPS;
        }

        public String getFreeLunch() {
            return freeLunch;
        }

        public String getGender() {
            return gender;
        }

        public String getLanguage1() {
            return language1;
        }

        public String getLanguage2() {
            return language2;
        }

        public String getLanguage3() {
            return language3;
        }

        public String getLanguage4() {
            return language4;
        }

        public String getMileage() {
            return mileage;
        }

        public String getOfferPlace() {
            return offerPlace;
        }

        public String getPersonalAccident() {
            return personalAccident;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getRoomSurface() {
            return roomSurface;
        }

        public String getRoomSurfaceUnit() {
            return roomSurfaceUnit;
        }

        public String getShareCategory() {
            return shareCategory;
        }

        public String getSpeedbox() {
            return speedbox;
        }

        public String getStar() {
            return star;
        }

        public String getSuitcase() {
            return suitcase;
        }

        public String getTheftProtection() {
            return theftProtection;
        }

        public String getTotalGuest() {
            return totalGuest;
        }

        public float getTotalPrice() {
            return totalPrice;
        }

        public String getTotalPriceCurrency() {
            return totalPriceCurrency;
        }

        public String getYourOffer() {
            return yourOffer;
        }
    }
}
