package com.synoria.bean.viator;

/**
 * Viator: the state of a booking (its code and text).
 */
public class ViatorBookingStatus implements java.io.Serializable {

}
