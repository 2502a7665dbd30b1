/*
 * Pairs an int index with a name that starts null.
 */
package com.common.jnibean;

public class WayPointInfo {
	public int nPtIndex;
	public String m_strName;
}
