/*
 * Builds a comma-separated parameter buffer in initTTs, which returns nothing.
 */
package com.synoria.utils;

import android.content.Context;

public class TtsUtils {

	public void initTTs(Context mContext) {
		// 设置你申请的应用appid

		StringBuffer param = new StringBuffer();
		param.append("appid=YOUR_APP_ID");
		param.append(",");

	}

}
