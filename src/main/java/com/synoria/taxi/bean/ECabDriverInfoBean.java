package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The driver and car an ECab ride was given to, with the taxi position and fare.
 */
public class ECabDriverInfoBean implements Serializable {
    private String driverId;
    private String driverPhone;
    private String carID;
    private String carBrand;
    private String carColor;
    private String carRegistration;
    private String currency;
    private String fareAmount;
    private double taxiLat;
    private double taxiLng;
    private int estimatedTimeOfArrival;
    private int taxiTimeWaiting;
    private String updateDateTime;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarRegistration() {
        return carRegistration;
    }

    public void setCarRegistration(String carRegistration) {
        this.carRegistration = carRegistration;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFareAmount() {
        return fareAmount;
    }

    public void setFareAmount(String fareAmount) {
        this.fareAmount = fareAmount;
    }

    public double getTaxiLat() {
        return taxiLat;
    }

    public void setTaxiLat(double taxiLat) {
        this.taxiLat = taxiLat;
    }

    public double getTaxiLng() {
        return taxiLng;
    }

    public void setTaxiLng(double taxiLng) {
        this.taxiLng = taxiLng;
    }

    public int getEstimatedTimeOfArrival() {
        return estimatedTimeOfArrival;
    }

    public void setEstimatedTimeOfArrival(int estimatedTimeOfArrival) {
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
    }

    public int getTaxiTimeWaiting() {
        return taxiTimeWaiting;
    }

    public void setTaxiTimeWaiting(int taxiTimeWaiting) {
        this.taxiTimeWaiting = taxiTimeWaiting;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
