package com.synoria.bean.viator;

import java.io.Serializable;

/**
 * Viator: the state of a booking, with its text as shown to the user.
 */
public class ViatorBookingStatus implements Serializable {

    private String text;

    public String getText() {
        return text;
    }
}
