/*
 * Wraps the list of per-night rate entries for one room.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class NightlyRatesPerRoom implements Serializable{

	public List<NightlyRateBean> NightlyRate; 
}
