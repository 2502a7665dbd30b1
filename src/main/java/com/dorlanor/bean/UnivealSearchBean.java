/*
 * Groups the result lists of one search, one list per kind of hit, such as points of interest,
 * guides, admin records, addresses, travel books, trips, types and brands, so that a caller can
 * fill them and pass them on together. Every field starts as null, and only getlVESguide creates a
 * list on demand. All other getters return whatever was last set, which may be null. The type
 * parameter T is used only by lhotelguide. Unlike the other beans in this package it does not
 * implement Serializable.
 */
package com.dorlanor.bean;

import java.util.LinkedList;
import java.util.List;

public class UnivealSearchBean<T> {
	/**
	 * Each list is independent: setting one never fills another, so for example lVES is not built
	 * here from lEat, lShop or lVisit.
	 */
	private List<PoiBean> poilist;
	private List<GuidImgInfo>  guidelist;
	/**
	 * adminlist and ladmin share an element type but are separate fields with separate accessors,
	 * so data set in one is not seen through the other.
	 */
	private List<AdminBean>  adminlist;
	private List<PoiBean>  lhotel;
	private List<PoiBean>  lVES;//包括景点、餐饮、购物的列表
	private List<PackageBean>  lpackage;
	private List<AdminBean>  ladmin;
	private List<AddressBean>  laddress;//详细地址
	private List<TravelbookBaseDetail>   lTB;//游记
	private List<TripBaseDetail>    	 ltrip;//行程
	private List<PoiBean>  			     lEat;//餐饮列表
	private List<GuidImgInfo>  			 lEguide;//餐饮攻略列表
	private List<PoiBean>  			     lShop;//购物列表
	private List<GuidImgInfo>  			 lSguide;//购物攻略列表
	private List<PoiBean>  			     lVisit;//景点列表
	/**
	 * lVguide holds GuidBaseInfo elements, while the other guide lists hold GuidImgInfo.
	 */
	private List<GuidBaseInfo>  		 lVguide;//景点攻略列表
	private List<GuidImgInfo>  			 lVESguide;//攻略列表
	/**
	 * Its element type is whatever T the caller chose when creating the bean.
	 */
	private List<T>  			         lhotelguide;//攻略列表
	private List<PoiTypeBean>  			 lpoitype;//餐饮、购物、景点列表
	private List<BrandBean>  			 lbrand;//餐饮、购物、景点列表

	
	public List<GuidBaseInfo> getlVguide() {
		return lVguide;
	}
	public void setlVguide(List<GuidBaseInfo> lVguide) {
		this.lVguide = lVguide;
	}
	public List<T> getLhotelguide() {
		return lhotelguide;
	}
	public void setLhotelguide(List<T> lhotelguide) {
		this.lhotelguide = lhotelguide;
	}
	public List<PoiBean> getlVisit() {
		return lVisit;
	}
	public void setlVisit(List<PoiBean> lVisit) {
		this.lVisit = lVisit;
	}
	public List<PoiBean> getlEat() {
		return lEat;
	}
	public void setlEat(List<PoiBean> lEat) {
		this.lEat = lEat;
	}
	public List<GuidImgInfo> getlEguide() {
		return lEguide;
	}
	public void setlEguide(List<GuidImgInfo> lEguide) {
		this.lEguide = lEguide;
	}
	public List<PoiBean> getlShop() {
		return lShop;
	}
	public void setlShop(List<PoiBean> lShop) {
		this.lShop = lShop;
	}
	public List<GuidImgInfo> getlSguide() {
		return lSguide;
	}
	public void setlSguide(List<GuidImgInfo> lSguide) {
		this.lSguide = lSguide;
	}
	public List<PackageBean> getLpackage() {
		return lpackage;
	}
	public void setLpackage(List<PackageBean> lpackage) {
		this.lpackage = lpackage;
	}
	public List<AdminBean> getLadmin() {
		return ladmin;
	}
	public void setLadmin(List<AdminBean> ladmin) {
		this.ladmin = ladmin;
	}
	public List<PoiBean> getLhotel() {
		return lhotel;
	}
	public void setLhotel(List<PoiBean> lhotel) {
		this.lhotel = lhotel;
	}
	public List<PoiBean> getlVES() {
		return lVES;
	}
	public void setlVES(List<PoiBean> lVES) {
		this.lVES = lVES;
	}

	/**
	 * If the field is null, the getter creates an empty LinkedList and stores it, so it never
	 * returns null and items added to the returned list stay in the bean. For example, after
	 * setlVESguide(null) the next call returns a fresh empty list.
	 */
	public List<GuidImgInfo> getlVESguide() {
		if(null==lVESguide){
			lVESguide=new LinkedList<GuidImgInfo>();
		}
		return lVESguide;
	}
	public void setlVESguide(List<GuidImgInfo> lVESguide) {
		this.lVESguide = lVESguide;
	}
	public List<AddressBean> getLaddress() {
		return laddress;
	}
	public void setLaddress(List<AddressBean> laddress) {
		this.laddress = laddress;
	}
	public List<TravelbookBaseDetail> getlTB() {
		return lTB;
	}
	public void setlTB(List<TravelbookBaseDetail> lTB) {
		this.lTB = lTB;
	}
	public List<TripBaseDetail> getLtrip() {
		return ltrip;
	}
	public void setLtrip(List<TripBaseDetail> ltrip) {
		this.ltrip = ltrip;
	}
	public List<PoiBean> getPoilist() {
		return poilist;
	}
	/**
	 * The parameter is named resList but is assigned to poilist.
	 */
	public void setPoilist(List<PoiBean> resList) {
		this.poilist = resList;
	}
	public List<GuidImgInfo> getGuidelist() {
		return guidelist;
	}
	public void setGuidelist(List<GuidImgInfo> guidelist) {
		this.guidelist = guidelist;
	}
	public List<AdminBean> getAdminlist() {
		return adminlist;
	}
	public void setAdminlist(List<AdminBean> adminlist) {
		this.adminlist = adminlist;
	}
	public List<PoiTypeBean> getLpoitype() {
		return lpoitype;
	}
	public void setLpoitype(List<PoiTypeBean> lpoitype) {
		this.lpoitype = lpoitype;
	}
	public List<BrandBean> getLbrand() {
		return lbrand;
	}
	public void setLbrand(List<BrandBean> lbrand) {
		this.lbrand = lbrand;
	}
	

	
	
	

}
