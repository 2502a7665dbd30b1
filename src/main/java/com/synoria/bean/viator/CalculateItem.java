package com.synoria.bean.viator;

import java.util.List;

/**
 * A tour to price (sent as JSON to Viator): product, tour grade, date and travellers.
 */
public class CalculateItem implements java.io.Serializable {

    public String productCode;
    public String tourGradeCode;
    public String travelDate;
    public List<Traveller> travellers;
}
