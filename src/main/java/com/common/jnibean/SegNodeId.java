package com.common.jnibean;

/**
 * Both ids start at 0, so an unfilled instance reads as id 0.
 */
public class SegNodeId {

	public int nSegId = 0; // segment id in c++
	public int nNodeId = 0; // nearst node id in c++ of an Segment

}
