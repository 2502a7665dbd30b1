package com.synoria.map;

/**
 * Local row of a Viator order detail: the detail is stored as Gson JSON text, found by its
 * voucherKey.
 */
public class DbViatorOrderDetailBean {

	private int id;
	private String voucherKey;
	private String detailStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVoucherKey() {
		return voucherKey;
	}

	public void setVoucherKey(String voucherKey) {
		this.voucherKey = voucherKey;
	}

	public String getDetailStr() {
		return detailStr;
	}

	public void setDetailStr(String detailStr) {
		this.detailStr = detailStr;
	}
}
