package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A city of the city switch list (read from the city list asset): its names and country names in
 * Chinese, English and French, admin id and position, and the display texts made from them.
 */
public class SwitchCityBean implements Serializable {

	/** UI language codes (CommonConstant.LANGUAGE_LIST). */
	private static final int LANGUAGE_CHINESE = 4;
	private static final int LANGUAGE_FRENCH = 10;

	private int adminid;
	private String nameCN;
	private String nameEN;
	private String nameFR;
	private String countryCN;
	private String countryEN;
	private String countryFR;
	private String letterCN;
	private double lat;
	private double lng;
	private String historyNameStr;
	private String cityWithCountryStr;

	public int getAdminid() {
		return adminid;
	}

	public void setAdminid(int adminid) {
		this.adminid = adminid;
	}

	public String getNameEN() {
		return nameEN;
	}

	public String getNameFR() {
		return nameFR;
	}

	public String getLetterCN() {
		return letterCN;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getHistoryNameStr() {
		return historyNameStr;
	}

	public void setHistoryNameStr(String historyNameStr) {
		this.historyNameStr = historyNameStr;
	}

	public String getCityWithCountryStr() {
		return cityWithCountryStr;
	}

	public void setCityWithCountryStr(String cityWithCountryStr) {
		this.cityWithCountryStr = cityWithCountryStr;
	}

	/**
	 * The city name in the given UI language; English for any language but Chinese and French.
	 */
	public String getNameByLan(int language) {
		return byLanguage(language, nameCN, nameEN, nameFR);
	}

	/**
	 * The country name in the given UI language; English for any language but Chinese and French.
	 */
	public String getCountryNameByLan(int language) {
		return byLanguage(language, countryCN, countryEN, countryFR);
	}

	private static String byLanguage(int language, String chinese, String english, String french) {
		String name;
		if (language == LANGUAGE_CHINESE) {
			name = chinese;
		} else if (language == LANGUAGE_FRENCH) {
			name = french;
		} else {
			name = english;
		}
		// a name missing in that language falls back to English
		return name != null ? name : english;
	}
}
