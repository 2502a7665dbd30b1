package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the nearby search with its POI types and their names.
 */
public class SearchPlaceNearbyBean implements Serializable {

	private String placeNearbyName;
	private int placeNearbyType;
	private String[] subTypeName;
	private int[] typeArrays;
	private List<String> typeNames;

	public String getPlaceNearbyName() {
		return placeNearbyName;
	}

	public void setPlaceNearbyName(String placeNearbyName) {
		this.placeNearbyName = placeNearbyName;
	}

	public int getPlaceNearbyType() {
		return placeNearbyType;
	}

	public void setPlaceNearbyType(int placeNearbyType) {
		this.placeNearbyType = placeNearbyType;
	}

	public String[] getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String[] subTypeName) {
		this.subTypeName = subTypeName;
	}

	public int[] getTypeArrays() {
		return typeArrays;
	}

	public void setTypeArrays(int[] typeArrays) {
		this.typeArrays = typeArrays;
	}

	public List<String> getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(List<String> typeNames) {
		this.typeNames = typeNames;
	}
}
