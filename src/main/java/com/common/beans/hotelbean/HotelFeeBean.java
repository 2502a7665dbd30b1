/*
 * Holds one extra hotel fee, its amount and a fee kind string, and maps the kind to a display
 * string resource.
 */
package com.common.beans.hotelbean;

import android.text.TextUtils;

import com.common.utils.R;

import java.io.Serializable;

public class HotelFeeBean implements Serializable{
	
	private float amount;
	private String description;
	public float getAmount()
	{
		return amount;
	}
	
	/**
	 * Matches the description exactly and case-sensitively; for example "ResortFee" gives
	 * sResortFeeWithColon, while null or any other text falls back to sPropertyFee.
	 */
	public int getDescriptionResourceId(){
		if (TextUtils.equals(description, "MandatoryFee")) {
			return R.string.sMandatoryFeeWithColon;
		}
		else if (TextUtils.equals(description, "MandatoryTax")) {
			return R.string.sMandatoryTaxWithColon;
		}
		else if (TextUtils.equals(description, "ResortFee")) {
			return R.string.sResortFeeWithColon;
		}else{
			return R.string.sPropertyFee;
		}
	}
}
