/*
 * Wraps the list of CancelPolicyInfo entries for a rate; the capitalised field name is part of the
 * serialized form, and the list may be null when nothing was given.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class CancelPolicyInfoList implements Serializable {
	private List<CancelPolicyInfo> CancelPolicyInfo;
	public List<CancelPolicyInfo> getCancelPolicyInfo() {
		return CancelPolicyInfo;
	}
	public void setCancelPolicyInfo(List<CancelPolicyInfo> cancelPolicyInfo) {
		CancelPolicyInfo = cancelPolicyInfo;
	}
	
	
}
