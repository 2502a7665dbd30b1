/*
 * Bundles a GuidBaseInfo, a GuidSpecificInfo, a PoiBean and an AdminBean for one guide item, each
 * stored and returned by reference. The wrapper itself does not implement Serializable, so only
 * its parts can go through Java serialization.
 */
package com.dorlanor.bean;

public class GuidObjBean {

	private GuidBaseInfo guidebasic;
	private GuidSpecificInfo guidedesc;
	private PoiBean poi;
	private AdminBean admin;
	
	
	public GuidBaseInfo getGuidebasic() {
		return guidebasic;
	}
	public void setGuidebasic(GuidBaseInfo guidebasic) {
		this.guidebasic = guidebasic;
	}
	public GuidSpecificInfo getGuidedesc() {
		return guidedesc;
	}
	public void setGuidedesc(GuidSpecificInfo guidedesc) {
		this.guidedesc = guidedesc;
	}
	public PoiBean getPoi() {
		return poi;
	}
	public void setPoi(PoiBean poi) {
		this.poi = poi;
	}
	public AdminBean getAdmin() {
		return admin;
	}
	public void setAdmin(AdminBean admin) {
		this.admin = admin;
	}
	
}
