package com.synoria.bean.viator;

/**
 * The person making a Viator booking (sent as JSON; the app sends it empty, the travellers carry the names).
 */
public class ViatorBookerBean implements java.io.Serializable {

}
