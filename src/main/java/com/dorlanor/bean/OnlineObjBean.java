/*
 * Groups the parts of one online result. guidelist holds elements of the type parameter T, while
 * adminlist, poilist, TBlist, TB and Trip have fixed types. Every field is stored and returned by
 * reference with no copying. Because T is erased at runtime, code that fills guidelist by
 * reflection needs the full parameterized type to learn its element type.
 */
package com.dorlanor.bean;

import java.util.List;

public class OnlineObjBean<T> {

	private List<T> guidelist;
	private List<AdminBean> adminlist;
	
	private TravelbookSpecificDetail TB;
	private List<TravelbookBaseDetail> TBlist;
	
	private List<PoiBean> poilist;
	
	private TripSpecificDetail Trip;//trip
	
	public TripSpecificDetail getTrip() {
		return Trip;
	}
	/**
	 * The field Trip differs from the parameter trip only in case, so the bare assignment reaches
	 * the field. The TB and TBlist setters rely on the same case difference.
	 */
	public void setTrip(TripSpecificDetail trip) {
		Trip = trip;
	}
	public List<PoiBean> getPoilist() {
		return poilist;
	}
	public void setPoilist(List<PoiBean> poilist) {
		this.poilist = poilist;
	}
	public List<T> getGuidelist() {
		return guidelist;
	}
	public void setGuidelist(List<T> guidelist) {
		this.guidelist = guidelist;
	}
	public List<AdminBean> getAdminlist() {
		return adminlist;
	}
	public void setAdminlist(List<AdminBean> adminlist) {
		this.adminlist = adminlist;
	}
	public TravelbookSpecificDetail getTB() {
		return TB;
	}
	public void setTB(TravelbookSpecificDetail tB) {
		TB = tB;
	}
	public List<TravelbookBaseDetail> getTBlist() {
		return TBlist;
	}
	public void setTBlist(List<TravelbookBaseDetail> tBlist) {
		TBlist = tBlist;
	}
	
	
}
