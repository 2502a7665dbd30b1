/*
 * Builds endpoint URLs by appending paths to VersionDef.SERVICEURL and routes POST requests
 * carrying string parameters through one executePost helper.
 */
package com.synoria.utils;

import com.common.callback.SynoriaStringBack;
import com.common.utils.CommonSynoriaHttpUtils;

import java.util.Map;

public class SynoriaHttpUtils {

	/**
	 * Paths are appended without a separator, so this base must end with "/".
	 */
	private static final String SERVICEURL=VersionDef.SERVICEURL;
	private static final String queryTripSharingHotalURL = SERVICEURL+"tripsharing/addTripSharing.do";
	private static final String querydeletePaymentModeURL = SERVICEURL+"payment/deletePaymentMode.do";

	public static void querydeletePaymentMode(Map<String,String> map,SynoriaStringBack callBack){
		Debuglog.d("queryTripSharingAroundByPageURL",queryTripSharingHotalURL);
		// The map entries are the form fields sent to the delete-payment-mode endpoint.
		executePost(querydeletePaymentModeURL,map,callBack);
	}
			/**
             * 普通post请求
             * @param url
             * @param map
             * @param callBack
             */
        public static void executePost(String url, Map<String,String> map,final SynoriaStringBack callBack) {
            // Sending and delivering the callback are left entirely to CommonSynoriaHttpUtils.
            CommonSynoriaHttpUtils.executePost(url,map, callBack);
        }

}
