package com.synoria.map.bean;

import java.io.Serializable;

public class SwitchCityBean implements Serializable {

	private int adminid;
	private /*??*/Object cityWithCountryStr;
	private /*??*/Object countryNameByLan;
	private String historyNameStr;
	private double lat;
	private String letterCN;
	private double lng;
	private /*??*/Object nameByLan;
	private String nameEN;
	private String nameFR;

	public int getAdminid() {
		return adminid;
	}

	public void setAdminid(int adminid) {
		this.adminid = adminid;
	}

	public /*??*/Object getCityWithCountryStr() {
		return cityWithCountryStr;
	}

	public String getHistoryNameStr() {
		return historyNameStr;
	}

	public void setHistoryNameStr(String historyNameStr) {
		this.historyNameStr = historyNameStr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getLetterCN() {
		return letterCN;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getNameEN() {
		return nameEN;
	}

	public String getNameFR() {
		return nameFR;
	}

	// TODO method getCountryNameByLan(int)  e.g. src/main/java/com/synoria/map/logics/SwitchCityLogic.java:111: city.setCityWithCountryStr(city.getNameByLan(currentLanguage) + " (" + city.getCountryNameByLan(currentLanguage) + ")");
	// TODO method getNameByLan(int)  e.g. src/main/java/com/synoria/map/logics/SwitchCityLogic.java:108: city.setHistoryNameStr(city.getNameByLan(currentLanguage));
}
