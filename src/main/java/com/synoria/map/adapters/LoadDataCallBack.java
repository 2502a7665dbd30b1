/*
 * Callback that receives a list of RecommendPOIBean arrays once loading succeeds.
 */
package com.synoria.map.adapters;

import com.common.jnibean.RecommendPOIBean;

import java.util.List;

public interface LoadDataCallBack {
	void loadDataSuccess(List<RecommendPOIBean[]> icList);
}
