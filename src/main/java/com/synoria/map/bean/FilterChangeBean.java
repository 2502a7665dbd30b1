package com.synoria.map.bean;

import java.io.Serializable;

public class FilterChangeBean implements Serializable {

	public int cityId;
}
