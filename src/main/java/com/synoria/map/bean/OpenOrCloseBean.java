package com.synoria.map.bean;

import java.io.Serializable;

public class OpenOrCloseBean implements Serializable {

	public int close;
	public int open;
}
