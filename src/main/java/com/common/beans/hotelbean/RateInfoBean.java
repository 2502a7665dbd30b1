package com.common.beans.hotelbean;

import android.text.TextUtils;

import com.common.utils.R;

import java.io.Serializable;

/**
 * The "RateInfo" element describes rate related details while "RateInfos" is parent element.
 *
 */
public class RateInfoBean implements Serializable{
	/*
	 * The "RoomGroup" element is a parent element of "Room".If used, there will be one entry per room for which pricing and policy details are returned
	 */
	public RoomGroupBean RoomGroup;
	/*
	 * The "HotelFees" element identifies additional fees that apply to a property but are not included in the total cost of the room
	 */
	public HotelFees HotelFees;
	
	/**
	 * Public fields and getters share the same objects; any of them may be null.
	 */
	public CancelPolicyInfoList CancelPolicyInfoList;
	
	
	public String cancellationPolicy;	//describe Cancellation policy
	public boolean nonRefundable;	//true / false
	
	/**
	 * Defaults to 0 when absent, which reads the same as no rooms left.
	 */
	public int currentAllotment;	// This element shows the number of rooms available for the Merchant or Agency supplier of booking.
	/*
	 * MerchantStandard | AgencyStandard | MerchantPromo | AgencyPromo
	 */
	public String rateType;
	
	/*
	 * The "ChargeableRateInfo" element describes rate details 
	 */
	public ChargeableRateInfo     ChargeableRateInfo ;
	

	

	
	/*
	 * The "ConvertedRateInfo" element describes rate details
	 */
	public ConvertedRateInfo ConvertedRateInfo;

	/**
	 * A null or empty rateType reads as "MerchantStandard" here. The public field keeps its null,
	 * so direct field reads differ from this getter.
	 */
	public String getRateType() {
		if (TextUtils.isEmpty(rateType)) {
			return "MerchantStandard";
		}
		return rateType;
	}
	
	public boolean isNonRefundable(){
		return nonRefundable;
	}

	public void setNonRefundable(boolean nonRefundable){
		this.nonRefundable = nonRefundable;

	}

	/**
	 * Returns a string resource id, not a boolean. An unset flag is false, which shows sYes.
	 */
	public int getRefundAble(){
		if(nonRefundable == true){
			return R.string.sNo;
		}else{
			return R.string.sYes;
		}
	}

	public String getCancellationPolicy() {
		return cancellationPolicy;
	}

	public void setCancellationPolicy(String cancellationPolicy) {
		this.cancellationPolicy = cancellationPolicy;
	}

	public CancelPolicyInfoList getCancelPolicyInfoList() {
		return CancelPolicyInfoList;
	}

	public void setCancelPolicyInfoList(CancelPolicyInfoList cancelPolicyInfoList) {
		CancelPolicyInfoList = cancelPolicyInfoList;
	}

	public ChargeableRateInfo getChargeableRateInfo() {
		return ChargeableRateInfo;
	}

	public void setChargeableRateInfo(ChargeableRateInfo chargeableRateInfo) {
		ChargeableRateInfo = chargeableRateInfo;
	}

	public ConvertedRateInfo getConvertedRateInfo() {
		return ConvertedRateInfo;
	}

	public void setConvertedRateInfo(ConvertedRateInfo convertedRateInfo) {
		ConvertedRateInfo = convertedRateInfo;
	}
	
	

}
