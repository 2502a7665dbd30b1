package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * The rate details of one room of a hotel in a hotel list answer ("RoomRateDetails").
 */
public class RoomRateDetails implements Serializable {
}
