/*
 * Holds version data as plain fields: three integer version numbers, a list of per-map version
 * records and a list of per-language update texts. It has no logic. Each getter returns its field
 * as stored and each setter replaces it, so whoever fills the bean decides every value. The two
 * nested static classes are the element types of the two lists and can be created without an outer
 * instance.
 */
package com.common.beans;

import java.util.List;

public class ApkVersionInfo {

	/**
	 * The three int fields default to 0 until set, so a bean that was never filled reports 0 for
	 * every version number.
	 */
	private int apkVersion;
	private int checkNewVersion;
	private int basePackageVerson;
	/**
	 * Both lists stay null until their setters run, and the getters return the stored list itself
	 * rather than a copy, so changes made through a returned list show up in this bean.
	 */
	private List<MapVersionInfo> mapVersionInfos;
	private List<LanguageInfo> updateInfos;

	public List<MapVersionInfo> getMapVersionInfos() {
		return mapVersionInfos;
	}

	public void setMapVersionInfos(List<MapVersionInfo> mapVersionInfos) {
		this.mapVersionInfos = mapVersionInfos;
	}

	public List<LanguageInfo> getUpdateInfos() {
		return updateInfos;
	}
	public void setUpdateInfos(List<LanguageInfo> updateInfos) {
		this.updateInfos = updateInfos;
	}
	public int getCheckNewVersion() {
		return checkNewVersion;
	}
	public void setCheckNewVersion(int checkNewVersion) {
		this.checkNewVersion = checkNewVersion;
	}
	public int getApkVersion() {
		return apkVersion;
	}
	public void setApkVersion(int apkVersion) {
		this.apkVersion = apkVersion;
	}
	public int getBasePackageVerson() {
		return basePackageVerson;
	}
	public void setBasePackageVerson(int basePackageVerson) {
		this.basePackageVerson = basePackageVerson;
	}

	/**
	 * A per-map record tied to an int mapId. Versions, sizes and the date are all kept as strings,
	 * so nothing here compares them numerically or applies a unit.
	 */
	public static class MapVersionInfo{

		private String naviVersion;
		private  String mergeVersion;
		private String tourVersion;
		private String tourSize;
		private String naviSize;
		private String basepackagesize;
		private String date;

		private int mapId;

		public String getBasepackagesize() {
			return basepackagesize;
		}

		public void setBasepackagesize(String basepackagesize) {
			this.basepackagesize = basepackagesize;
		}

		public String getMergeVersion() {
			return mergeVersion;
		}

		public void setMergeVersion(String mergeVersion) {
			this.mergeVersion = mergeVersion;
		}

		public String getNaviVersion() {
			return naviVersion;
		}

		public void setNaviVersion(String naviVersion) {
			this.naviVersion = naviVersion;
		}

		public String getTourVersion() {
			return tourVersion;
		}

		public void setTourVersion(String tourVersion) {
			this.tourVersion = tourVersion;
		}

		public String getTourSize() {
			return tourSize;
		}

		public void setTourSize(String tourSize) {
			this.tourSize = tourSize;
		}

		public int getMapId() {
			return mapId;
		}

		public void setMapId(int mapId) {
			this.mapId = mapId;
		}

		public String getNaviSize() {
			return naviSize;
		}

		public void setNaviSize(String naviSize) {
			this.naviSize = naviSize;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}



	}
	/**
	 * Pairs a language type string with the update text for that language. Its fields are
	 * package-private, so code in com.common.beans can also read them without the getters.
	 */
	public static class LanguageInfo {
		String lanType;
		String updateInfo;

		public String getLanType() {
			return lanType;
		}

		public void setLanType(String lanType) {
			this.lanType = lanType;
		}

		public String getUpdateInfo() {
			return updateInfo;
		}

		public void setUpdateInfo(String updateInfo) {
			this.updateInfo = updateInfo;
		}
	}
}
