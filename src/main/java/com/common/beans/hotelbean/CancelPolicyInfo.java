/*
 * Holds one cancellation policy entry for a hotel rate as plain fields with getters and setters,
 * and makes it Serializable so it can be passed within the app. Nothing checks the values, so
 * unset numbers read as zero and unset strings as null.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;

public class CancelPolicyInfo implements Serializable {
    private float amount;	//取消预订的金额
    private float percent;	//取消预订的百分比
    private String timeZoneDescription;	//表示景点的地点的时区描述
    private long versionId;
    private String cancelTime;	//取消时间
    /**
     * An int count of hours; no code here relates it to cancelTime or nightCount.
     */
    private int startWindowHours;
    private int nightCount;
    private String currencyCode;	//ISO 4217的“ISO”货币代码
    
	/**
	 * amount and percent are stored side by side; no code here derives one from the other or
	 * requires either to be set.
	 */
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public float getPercent() {
		return percent;
	}
	public void setPercent(float percent) {
		this.percent = percent;
	}
	
	public String getTimeZoneDescription() {
		return timeZoneDescription;
	}
	public void setTimeZoneDescription(String timeZoneDescription) {
		this.timeZoneDescription = timeZoneDescription;
	}
	public long getVersionId() {
		return versionId;
	}
	public void setVersionId(long versionId) {
		this.versionId = versionId;
	}
	public String getCancelTime() {
		return cancelTime;
	}
	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}
	public int getStartWindowHours() {
		return startWindowHours;
	}
	public void setStartWindowHours(int startWindowHours) {
		this.startWindowHours = startWindowHours;
	}
	public int getNightCount() {
		return nightCount;
	}
	public void setNightCount(int nightCount) {
		this.nightCount = nightCount;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}	
    
}
