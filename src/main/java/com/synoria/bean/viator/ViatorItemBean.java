package com.synoria.bean.viator;

import java.util.List;

/**
 * A tour booked in a Viator booking (sent as JSON).
 */
public class ViatorItemBean implements java.io.Serializable {

    private String productCode;
    private String tourGradeCode;
    private String travelDate;
    private String languageOptionCode;
    private boolean specialReservation;
    private List<ViatorTraveller> travellers;
    private List<VaitorBookingQuestionAnswer> bookingQuestionAnswers;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setTourGradeCode(String tourGradeCode) {
        this.tourGradeCode = tourGradeCode;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public void setLanguageOptionCode(String languageOptionCode) {
        this.languageOptionCode = languageOptionCode;
    }

    public void setSpecialReservation(boolean specialReservation) {
        this.specialReservation = specialReservation;
    }

    public void setTravellers(List<ViatorTraveller> travellers) {
        this.travellers = travellers;
    }

    public void setBookingQuestionAnswers(List<VaitorBookingQuestionAnswer> bookingQuestionAnswers) {
        this.bookingQuestionAnswers = bookingQuestionAnswers;
    }
}
