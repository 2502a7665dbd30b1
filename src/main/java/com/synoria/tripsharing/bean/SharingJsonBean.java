package com.synoria.tripsharing.bean;

/**
 * The details of a sharing being published, sent as the JSON of its "additionInfo".
 */
public class SharingJsonBean {
    private String address;
    private String airCondition;
    private String basicProtection;
    private String bedtype;
    private String carCategory;
    private String checkInTime;
    private String co2Emission;
    private String co2EmissionUnit;
    private String cusine;
    private String depAddress;
    private String depLocationX;
    private String depLocationY;
    private String distanceInKM;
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
    private String roomNumber;
    private String roomSurface;
    private String roomSurfaceUnit;
    private String shareCategory;
    private String speedbox;
    private String star;
    private String suitcase;
    private String theftProtection;
    private String totalGuest;
    private String totalPrice;
    private String totalPriceCurrency;
    private String yourOffer;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAirCondition(String airCondition) {
        this.airCondition = airCondition;
    }

    public void setBasicProtection(String basicProtection) {
        this.basicProtection = basicProtection;
    }

    public void setBedtype(String bedtype) {
        this.bedtype = bedtype;
    }

    public void setCarCategory(String carCategory) {
        this.carCategory = carCategory;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setCo2Emission(String co2Emission) {
        this.co2Emission = co2Emission;
    }

    public void setCo2EmissionUnit(String co2EmissionUnit) {
        this.co2EmissionUnit = co2EmissionUnit;
    }

    public void setCusine(String cusine) {
        this.cusine = cusine;
    }

    public void setDepAddress(String depAddress) {
        this.depAddress = depAddress;
    }

    public void setDepLocationX(String depLocationX) {
        this.depLocationX = depLocationX;
    }

    public void setDepLocationY(String depLocationY) {
        this.depLocationY = depLocationY;
    }

    public void setDistanceInKM(String distanceInKM) {
        this.distanceInKM = distanceInKM;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public void setFreeAnimation(String freeAnimation) {
        this.freeAnimation = freeAnimation;
    }

    public void setFreeBreakfast(String freeBreakfast) {
        this.freeBreakfast = freeBreakfast;
    }

    public void setFreeDinner(String freeDinner) {
        this.freeDinner = freeDinner;
    }

    public void setFreeGPS(String freeGPS) {
        this.freeGPS = freeGPS;
    }

    public void setFreeLunch(String freeLunch) {
        this.freeLunch = freeLunch;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLanguage1(String language1) {
        this.language1 = language1;
    }

    public void setLanguage2(String language2) {
        this.language2 = language2;
    }

    public void setLanguage3(String language3) {
        this.language3 = language3;
    }

    public void setLanguage4(String language4) {
        this.language4 = language4;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setOfferPlace(String offerPlace) {
        this.offerPlace = offerPlace;
    }

    public void setPersonalAccident(String personalAccident) {
        this.personalAccident = personalAccident;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setRoomSurface(String roomSurface) {
        this.roomSurface = roomSurface;
    }

    public void setRoomSurfaceUnit(String roomSurfaceUnit) {
        this.roomSurfaceUnit = roomSurfaceUnit;
    }

    public void setShareCategory(String shareCategory) {
        this.shareCategory = shareCategory;
    }

    public void setSpeedbox(String speedbox) {
        this.speedbox = speedbox;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setSuitcase(String suitcase) {
        this.suitcase = suitcase;
    }

    public void setTheftProtection(String theftProtection) {
        this.theftProtection = theftProtection;
    }

    public void setTotalGuest(String totalGuest) {
        this.totalGuest = totalGuest;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTotalPriceCurrency(String totalPriceCurrency) {
        this.totalPriceCurrency = totalPriceCurrency;
    }

    public void setYourOffer(String yourOffer) {
        this.yourOffer = yourOffer;
    }
}
