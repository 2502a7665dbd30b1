package com.synoria.bean.viator;

/**
 * A traveller of an age band, sent (as JSON) to have Viator calculate a price.
 */
public class Traveller implements java.io.Serializable {

    public long bandId;
}
