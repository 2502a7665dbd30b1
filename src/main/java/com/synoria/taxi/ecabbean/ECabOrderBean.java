package com.synoria.taxi.ecabbean;

import java.io.Serializable;

/**
 * A ride ordered from the ECab taxi service: what is sent when it is booked (departure, destination,
 * car type, passenger), the references the service gives it, and the driver, car and fare it gets.
 * Kept as JSON inside the order list (DbOrderBean), so the field names are the JSON keys.
 */
public class ECabOrderBean implements Serializable {
    private long oid;
    private long userId;
    private String orderID;
    private String rideReference;
    private String rideReferencePartner;
    private String eCabOrderState;
    private String serviceLevel;
    private boolean advanceRide;
    private long appointmentDate;
    private int orderedCarTypeID;
    private int orderedCarOptionID;
    private double depLat;
    private double depLng;
    private String depStreetName;
    private String depStreetNum;
    private String depCity;
    private double desLat;
    private double desLng;
    private String desStreetName;
    private String desStreetNum;
    private String desCity;
    private String passengerName;
    private String passengerPhone;
    private String leaveMsg;
    private String fareAmount;
    private String currency;
    private String driverId;
    private String driverPhone;
    private String carId;
    private String carBrand;
    private String carColor;
    private String carRegistration;
    private double taxiLat;
    private double taxiLng;
    private int estimatedTimeOfArrival;
    private int taxiTimeWaiting;
    private String updateDateTime;
    private String createDate;
    private long createTime;

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getRideReference() {
        return rideReference;
    }

    public void setRideReference(String rideReference) {
        this.rideReference = rideReference;
    }

    public String getRideReferencePartner() {
        return rideReferencePartner;
    }

    public void setRideReferencePartner(String rideReferencePartner) {
        this.rideReferencePartner = rideReferencePartner;
    }

    public String geteCabOrderState() {
        return eCabOrderState;
    }

    public void seteCabOrderState(String eCabOrderState) {
        this.eCabOrderState = eCabOrderState;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public boolean isAdvanceRide() {
        return advanceRide;
    }

    public void setAdvanceRide(boolean advanceRide) {
        this.advanceRide = advanceRide;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public int getOrderedCarTypeID() {
        return orderedCarTypeID;
    }

    public void setOrderedCarTypeID(int orderedCarTypeID) {
        this.orderedCarTypeID = orderedCarTypeID;
    }

    public int getOrderedCarOptionID() {
        return orderedCarOptionID;
    }

    public void setOrderedCarOptionID(int orderedCarOptionID) {
        this.orderedCarOptionID = orderedCarOptionID;
    }

    public double getDepLat() {
        return depLat;
    }

    public void setDepLat(double depLat) {
        this.depLat = depLat;
    }

    public double getDepLng() {
        return depLng;
    }

    public void setDepLng(double depLng) {
        this.depLng = depLng;
    }

    public String getDepStreetName() {
        return depStreetName;
    }

    public void setDepStreetName(String depStreetName) {
        this.depStreetName = depStreetName;
    }

    public String getDepStreetNum() {
        return depStreetNum;
    }

    public void setDepStreetNum(String depStreetNum) {
        this.depStreetNum = depStreetNum;
    }

    public String getDepCity() {
        return depCity;
    }

    public void setDepCity(String depCity) {
        this.depCity = depCity;
    }

    public double getDesLat() {
        return desLat;
    }

    public void setDesLat(double desLat) {
        this.desLat = desLat;
    }

    public double getDesLng() {
        return desLng;
    }

    public void setDesLng(double desLng) {
        this.desLng = desLng;
    }

    public String getDesStreetName() {
        return desStreetName;
    }

    public void setDesStreetName(String desStreetName) {
        this.desStreetName = desStreetName;
    }

    public String getDesStreetNum() {
        return desStreetNum;
    }

    public void setDesStreetNum(String desStreetNum) {
        this.desStreetNum = desStreetNum;
    }

    public String getDesCity() {
        return desCity;
    }

    public void setDesCity(String desCity) {
        this.desCity = desCity;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    public String getLeaveMsg() {
        return leaveMsg;
    }

    public void setLeaveMsg(String leaveMsg) {
        this.leaveMsg = leaveMsg;
    }

    public String getFareAmount() {
        return fareAmount;
    }

    public void setFareAmount(String fareAmount) {
        this.fareAmount = fareAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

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

    public void setCarId(String carId) {
        this.carId = carId;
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

    public void setTaxiLat(double taxiLat) {
        this.taxiLat = taxiLat;
    }

    public void setTaxiLng(double taxiLng) {
        this.taxiLng = taxiLng;
    }

    public void setEstimatedTimeOfArrival(int estimatedTimeOfArrival) {
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
    }

    public void setTaxiTimeWaiting(int taxiTimeWaiting) {
        this.taxiTimeWaiting = taxiTimeWaiting;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public long getCreateTime() {
        return createTime;
    }
}
