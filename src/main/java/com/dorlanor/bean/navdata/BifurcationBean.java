/*
 * Records one pair of segment ids, from and to, as a plain bean with no checks, so the two ids may
 * be equal or zero.
 */
package com.dorlanor.bean.navdata;

/**@Title bifurcation，分流数据
 */

public class BifurcationBean {

	private  long  fromSegId;
	private  long  toSegId;
	public long getFromSegId() {
		return fromSegId;
	}
	public void setFromSegId(long fromSegId) {
		this.fromSegId = fromSegId;
	}
	public long getToSegId() {
		return toSegId;
	}
	public void setToSegId(long toSegId) {
		this.toSegId = toSegId;
	}
	
	
}
