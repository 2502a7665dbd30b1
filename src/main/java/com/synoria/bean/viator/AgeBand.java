package com.synoria.bean.viator;

/**
 * An age band and its number of travellers, sent (as JSON) to ask Viator for availability.
 */
public class AgeBand implements java.io.Serializable {

    private int bandId;
    private int count;
}
