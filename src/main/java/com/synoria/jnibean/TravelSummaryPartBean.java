package com.synoria.jnibean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TravelSummaryPartBean implements Serializable {
	public com.common.jnibean.TravelBookLinkBean m_1stSummary;
	public com.common.jnibean.TravelBookLinkBean[] m_2ndSummaries;
	public TravelSummaryPartBean() {
		// Both start null, so readers must null-check before use.
		m_1stSummary = null;
		m_2ndSummaries = null;
	}
}
