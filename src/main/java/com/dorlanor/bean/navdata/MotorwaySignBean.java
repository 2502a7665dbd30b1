/*
 * Links a from segment to a to segment with a sign name and an int straightOn value, which are
 * stored and returned unchanged.
 */
package com.dorlanor.bean.navdata;

public class MotorwaySignBean {
    private  long fromSegId;
    private  long toSegId;
    /**
     * straightOn is an int, not a boolean, so any int value is accepted.
     */
    private int  straightOn;
    private String signName;
	public long getFromSegId() {
		return fromSegId;
	}
	public void setFromSegId(long fromSegId) {
		this.fromSegId = fromSegId;
	}
	public long getToSegId() {
		return toSegId;
	}
	public void setToSegId(long toSegId) {
		this.toSegId = toSegId;
	}
	public int getStraightOn() {
		return straightOn;
	}
	public void setStraightOn(int straightOn) {
		this.straightOn = straightOn;
	}
	public String getSignName() {
		return signName;
	}
	public void setSignName(String signName) {
		this.signName = signName;
	} 
	
}
