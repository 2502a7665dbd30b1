package com.synoria.bean.viator;

/**
 * The card payment details of a Viator booking (sent as JSON; the app sends none).
 */
public class ViatorPayDetailBean implements java.io.Serializable {

}
