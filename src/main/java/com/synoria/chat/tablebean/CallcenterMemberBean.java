package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member of a call-center room as the room service lists it (JSON, read by field name): the
 * user id and when the user joined.
 */
public class CallcenterMemberBean implements Serializable {

	private long userId;
	private long createTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}
}
