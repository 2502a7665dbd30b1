package com.synoria.jnibean;

import com.common.jnibean.RecommendPOIBean;

/**
 * Result of a recommended-POI load: an array of beans plus a flag that says more results remain.
 */
public class RecomPOILoadResult {
	public RecommendPOIBean[] recommendPOIs;
	public boolean bHasMoreResult;
	

	public RecomPOILoadResult() {
		// Unlike its sibling beans, this class is not Serializable.
		recommendPOIs = null;
		bHasMoreResult = false;
	}
}
