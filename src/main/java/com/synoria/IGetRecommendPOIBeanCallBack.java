package com.synoria;

import com.common.jnibean.RecommendPOIBean;

public interface IGetRecommendPOIBeanCallBack {
	/**
	 * Delivers a single RecommendPOIBean result to the caller.
	 */
	public void getRecommendPOIBean(RecommendPOIBean poi);
}
