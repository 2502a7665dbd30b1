/*
 * Extends the multi-chat message bean with reply data for call-center messages: a reply nickname
 * and reply user id, the sender's role, and the flags isReplyMsg and isByReply. It holds only
 * plain getters and setters, with no validation or logic.
 */
package com.synoria.chat.tablebean;

public class CallCenterChatMsgBean extends MultiChatMsgBean {
	private String replyNickName;
	private boolean isReplyMsg;
	private long replyUserId;
	private int senderRole;
    private boolean isByReply;

    public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	public boolean isReplyMsg() {
		return isReplyMsg;
	}

	public void setReplyMsg(boolean replyMsg) {
		isReplyMsg = replyMsg;
	}

	public long getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(long replyUserId) {
		this.replyUserId = replyUserId;
	}

	public int getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(int senderRole) {
		this.senderRole = senderRole;
	}

    public boolean isByReply() {
        return isByReply;
    }

    public void setByReply(boolean byReply) {
        isByReply = byReply;
    }
}
