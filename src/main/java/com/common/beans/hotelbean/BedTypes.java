package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

/**
 * The list keeps the key-style name BedType and is null until assigned.
 */
public class BedTypes implements Serializable{

	/**
	 * The "BedType" element describes the number, size, and type of beds
	 */
	public List<BedTypeBean> BedType;
	

}
