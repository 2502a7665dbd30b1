package com.synoria.map;

import java.io.Serializable;

public class DbViatorOrderDetailBean implements Serializable {

	private String detailStr;
	private /*??*/Object id;
	private String voucherKey;

	public String getDetailStr() {
		return detailStr;
	}

	public void setDetailStr(String detailStr) {
		this.detailStr = detailStr;
	}

	public /*??*/Object getId() {
		return id;
	}

	public void setVoucherKey(String voucherKey) {
		this.voucherKey = voucherKey;
	}


	public void setId(Object id) {
		this.id = id;
	}
}
