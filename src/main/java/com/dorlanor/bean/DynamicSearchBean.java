package com.dorlanor.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class DynamicSearchBean {

	private List<AdminBean> adminlist;
	/**
	 * Entries stay as untyped Gson JsonObject values. Readers look up each member by key, and get
	 * returns null for a missing key.
	 */
	private List<JsonObject> olist;
	private List<GuidImgInfo> guidelist;
	
	public List<AdminBean> getAdminlist() {
		return adminlist;
	}
	public void setAdminlist(List<AdminBean> adminlist) {
		this.adminlist = adminlist;
	}
	public List<JsonObject> getOlist() {
		return olist;
	}
	public void setOlist(List<JsonObject> olist) {
		this.olist = olist;
	}
	public List<GuidImgInfo> getGuidelist() {
		return guidelist;
	}
	public void setGuidelist(List<GuidImgInfo> guidelist) {
		this.guidelist = guidelist;
	}
	
	
}
