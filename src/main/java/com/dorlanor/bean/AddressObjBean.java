/*
 * Holds five independent lists: adminlist of AdminBean, lHN, laddress and lroad of AddressBean,
 * and lcross of CrossroadBean. Each setter stores the given list reference and each getter returns
 * that same reference, so a change made through a returned list is seen by every holder. Lists
 * that were never set read as null, and nothing checks the lists against each other.
 */
package com.dorlanor.bean;

import java.util.List;

public class AddressObjBean {

	private List<AdminBean> adminlist;
	private List<AddressBean> lHN;
	private List<AddressBean> laddress;
	private List<CrossroadBean> lcross;
	private List<AddressBean> lroad;
	
	public List<CrossroadBean> getLcross() {
		return lcross;
	}
	public void setLcross(List<CrossroadBean> lcross) {
		this.lcross = lcross;
	}
	public List<AddressBean> getLroad() {
		return lroad;
	}
	public void setLroad(List<AddressBean> lroad) {
		this.lroad = lroad;
	}
	public List<AdminBean> getAdminlist() {
		return adminlist;
	}
	public void setAdminlist(List<AdminBean> adminlist) {
		this.adminlist = adminlist;
	}
	public List<AddressBean> getlHN() {
		return lHN;
	}
	public void setlHN(List<AddressBean> lHN) {
		this.lHN = lHN;
	}
	public List<AddressBean> getLaddress() {
		return laddress;
	}
	public void setLaddress(List<AddressBean> laddress) {
		this.laddress = laddress;
	}
	
}
