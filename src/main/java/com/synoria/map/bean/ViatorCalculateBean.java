package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ViatorCalculateBean implements Serializable {

	private List itemSummaries;

	public List getItemSummaries() {
		return itemSummaries;
	}
}
