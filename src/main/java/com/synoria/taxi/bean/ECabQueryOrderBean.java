package com.synoria.taxi.bean;

/**
 * The state of an ECab ride as ECabUtils.getECabOrderBean reads it from a query reply.
 */
public class ECabQueryOrderBean {
    private boolean success;
    private String code;
    private String orderState;
    private double taxiLat;
    private double taxiLng;
    private int estimatedTimeOfArrival;
    private String carBrand;
    private String carColor;
    private String carID;
    private String carRegistration;
    private String driverPhone;
    private String driverId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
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

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public void setCarRegistration(String carRegistration) {
        this.carRegistration = carRegistration;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /** Receives the state read from a query reply. */
    public interface QueryEcabStateCallBack {
        void getQueryStateCallBack(ECabQueryOrderBean orderBean);
    }
}
