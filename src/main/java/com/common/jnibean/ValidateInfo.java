/*
 * Pairs a validity flag, default false, with a long expireDate, default 0.
 */
package com.common.jnibean;

public class ValidateInfo {
	public boolean validKey = false;
	public long expireDate = 0;

	public long getExpireDate() {

		return expireDate;
	}

	public boolean isValidKey() {
		return validKey;
	}

}
