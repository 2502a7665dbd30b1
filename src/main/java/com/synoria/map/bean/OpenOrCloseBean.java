package com.synoria.map.bean;

import java.io.Serializable;

/**
 * One opening period of a shop: opening and closing time.
 */
public class OpenOrCloseBean implements Serializable {

	public int close;
	public int open;
}
