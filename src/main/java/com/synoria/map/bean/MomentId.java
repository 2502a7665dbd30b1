package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The key of a moment in requests: its id and type.
 */
public class MomentId implements Serializable {

	public long momentId;
	public int momentType;
}
