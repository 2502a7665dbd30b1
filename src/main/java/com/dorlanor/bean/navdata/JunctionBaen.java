/*
 * Holds a junction record keyed by one segment id, with a segment count, a list of segment ids
 * kept as a single String, and a sign name.
 */
package com.dorlanor.bean.navdata;

/**@Title junction
 */

public class JunctionBaen {
     private long segId;
     /**
      * segCount is stored apart from segIdList and is never compared with it or parsed from it.
      */
     private int segCount;
     private String segIdList;
     private String signName;
	public long getSegId() {
		return segId;
	}
	public void setSegId(long segId) {
		this.segId = segId;
	}
	public int getSegCount() {
		return segCount;
	}
	public void setSegCount(int segCount) {
		this.segCount = segCount;
	}
	public String getSegIdList() {
		return segIdList;
	}
	public void setSegIdList(String segIdList) {
		this.segIdList = segIdList;
	}
	public String getSignName() {
		return signName;
	}
	public void setSignName(String signName) {
		this.signName = signName;
	}
	
}
