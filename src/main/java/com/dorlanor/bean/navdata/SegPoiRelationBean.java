/*
 * Relates one segment id to a POI count and a POI id list kept as one String.
 */
package com.dorlanor.bean.navdata;

/**@Title segPoiRelation
 */

public class SegPoiRelationBean {
	private long segId;
	/**
	 * poiCount is set separately, and nothing here keeps it equal to the number of ids in
	 * poiIdList.
	 */
	private int poiCount;
	private String poiIdList;
	
	
	public long getSegId() {
		return segId;
	}
	public void setSegId(long segId) {
		this.segId = segId;
	}
	public int getPoiCount() {
		return poiCount;
	}
	public void setPoiCount(int poiCount) {
		this.poiCount = poiCount;
	}
	public String getPoiIdList() {
		return poiIdList;
	}
	public void setPoiIdList(String poiIdList) {
		this.poiIdList = poiIdList;
	}
	
}
