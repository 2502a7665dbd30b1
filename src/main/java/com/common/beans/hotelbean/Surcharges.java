package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

/**
 * The list is public and stays null when no surcharges were assigned.
 */
public class Surcharges implements Serializable{

	/**
	 * The "Surcharge" element describes the amounts of extra charges
	 */
	public List<Surcharge> Surcharge;
}
