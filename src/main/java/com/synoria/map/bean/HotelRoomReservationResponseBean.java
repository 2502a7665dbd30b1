/*
 * Holds the result of a hotel room reservation: confirmation and existing-itinerary flags, the
 * customer session and itinerary ids, supplier and status codes, rooms booked, arrival and
 * departure dates, hotel name and address parts, room description, occupancy per room, and nested
 * RateInfo and ValueAdds objects. Every member is a private field with a matching setter and
 * getter, and nothing is derived, validated or parsed. Boolean accessors use the get prefix
 * instead of is.
 */
package com.synoria.map.bean;

import com.common.beans.hotelbean.RateInfo;
import com.common.beans.hotelbean.ValueAdds;

import java.io.Serializable;

public class HotelRoomReservationResponseBean implements Serializable{
    private boolean processedWithConfirmation;
    private String customerSessionId;
    /**
     * Stored as an int, so an id above Integer.MAX_VALUE cannot be held here.
     */
    private int itineraryId;

    private String supplierType;
    /**
     * Kept as the raw code string; this class does not interpret it.
     */
    private String reservationStatusCode;
    private boolean existingItinerary;
    private int numberOfRoomsBooked;
    private String drivingDirections;
    private String checkInInstructions;

    /**
     * Arrival and departure stay strings, so callers must parse them before any date arithmetic.
     */
    private String arrivalDate;
    private String departureDate;
    private String hotelName;
    private String hotelAddress;
    private String hotelCity;
    private String hotelPostalCode;
    private String hotelCountryCode;
    /**
     * Holds a single RateInfo despite the plural name. This field, ValueAdds and their setter
     * parameters share spelling with type names, which Java allows because types and variables
     * resolve in separate contexts.
     */
    private RateInfo RateInfos;
    private ValueAdds ValueAdds;
    private String roomDescription;
    private int rateOccupancyPerRoom;

    public void setCustomerSessionId(String customersessionid){
        this.customerSessionId = customersessionid;
    }
    public String getCustomerSessionId(){
        return this.customerSessionId;
    }
    public void setItineraryId(int itineraryid){
        this.itineraryId = itineraryid;
    }
    public int getItineraryId(){
        return this.itineraryId;
    }
    public void setProcessedWithConfirmation(boolean processedwithconfirmation){
        this.processedWithConfirmation = processedwithconfirmation;
    }
    /**
     * Returns false until setProcessedWithConfirmation is called, the Java default for a boolean
     * field.
     */
    public boolean getProcessedWithConfirmation(){
        return this.processedWithConfirmation;
    }
    public void setSupplierType(String suppliertype){
        this.supplierType = suppliertype;
    }
    public String getSupplierType(){
        return this.supplierType;
    }
    public void setReservationStatusCode(String reservationstatuscode){
        this.reservationStatusCode = reservationstatuscode;
    }
    public String getReservationStatusCode(){
        return this.reservationStatusCode;
    }
    public void setExistingItinerary(boolean existingitinerary){
        this.existingItinerary = existingitinerary;
    }
    public boolean getExistingItinerary(){
        return this.existingItinerary;
    }
    public void setNumberOfRoomsBooked(int numberofroomsbooked){
        this.numberOfRoomsBooked = numberofroomsbooked;
    }
    /**
     * Returns the stored count as given; it is not checked against any other field.
     */
    public int getNumberOfRoomsBooked(){
        return this.numberOfRoomsBooked;
    }
    public void setDrivingDirections(String drivingdirections){
        this.drivingDirections = drivingdirections;
    }
    public String getDrivingDirections(){
        return this.drivingDirections;
    }
    public void setCheckInInstructions(String checkininstructions){
        this.checkInInstructions = checkininstructions;
    }
    public String getCheckInInstructions(){
        return this.checkInInstructions;
    }
    public void setArrivalDate(String arrivaldate){
        this.arrivalDate = arrivaldate;
    }
    public String getArrivalDate(){
        return this.arrivalDate;
    }
    public void setDepartureDate(String departuredate){
        this.departureDate = departuredate;
    }
    public String getDepartureDate(){
        return this.departureDate;
    }
    public void setHotelName(String hotelname){
        this.hotelName = hotelname;
    }
    public String getHotelName(){
        return this.hotelName;
    }
    public void setHotelAddress(String hoteladdress){
        this.hotelAddress = hoteladdress;
    }
    public String getHotelAddress(){
        return this.hotelAddress;
    }
    public void setHotelCity(String hotelcity){
        this.hotelCity = hotelcity;
    }
    public String getHotelCity(){
        return this.hotelCity;
    }
    public void setHotelPostalCode(String hotelpostalcode){
        this.hotelPostalCode = hotelpostalcode;
    }
    public String getHotelPostalCode(){
        return this.hotelPostalCode;
    }
    public void setHotelCountryCode(String hotelcountrycode){
        this.hotelCountryCode = hotelcountrycode;
    }
    public String getHotelCountryCode(){
        return this.hotelCountryCode;
    }
    public void setRoomDescription(String roomdescription){
        this.roomDescription = roomdescription;
    }
    public String getRoomDescription(){
        return this.roomDescription;
    }
    public void setRateOccupancyPerRoom(int rateoccupancyperroom){
        this.rateOccupancyPerRoom = rateoccupancyperroom;
    }
    public int getRateOccupancyPerRoom(){
        return this.rateOccupancyPerRoom;
    }
    public void setRateInfos(RateInfo RateInfo){
        this.RateInfos = RateInfo;
    }
    public RateInfo getRateInfos(){
        return this.RateInfos;
    }
    /**
     * The parameter ValueAdds shadows the field of the same name, so the this. prefix is what
     * makes the assignment reach the field.
     */
    public void setValueAdds(ValueAdds ValueAdds){
        this.ValueAdds = ValueAdds;
    }
    public ValueAdds getValueAdds(){
        return this.ValueAdds;
    }

}
