package com.synoria.chat.bean;

/**
 * An experience as a row of the local database (OperDb): the fields, with those of
 * ExperienceBaseBean, are the columns. loginUserId is the user logged in when the row was written,
 * userId the author. sendState 0 = on the server, 1 sending, 2 failed, 3 waiting to send. exp1 1
 * marks a deleted experience, exp2 a send whose pictures partly failed, exp3 holds the rank as text.
 */
public class ExperienceSaveBean extends ExperienceBaseBean {

	private int id;
	private long expId;
	private long loginUserId;
	private float x;
	private float y;
	private int commentNum;
	private int likeNum;
	private int readNum;
	private boolean liked;
	private long updateTime;
	private int sendState;
	private String attatchment;
	private String successPictureString;
	private String failedPictureString;
	private int exp1;
	private boolean exp2;
	private String exp3;

	public long getExpId() {
		return expId;
	}

	public void setExpId(long expId) {
		this.expId = expId;
	}

	public void setLoginUserId(long loginUserId) {
		this.loginUserId = loginUserId;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getAttatchment() {
		return attatchment;
	}

	public void setAttatchment(String attatchment) {
		this.attatchment = attatchment;
	}

	public String getSuccessPictureString() {
		return successPictureString;
	}

	public void setSuccessPictureString(String successPictureString) {
		this.successPictureString = successPictureString;
	}

	public String getFailedPictureString() {
		return failedPictureString;
	}

	public void setFailedPictureString(String failedPictureString) {
		this.failedPictureString = failedPictureString;
	}

	public int getExp1() {
		return exp1;
	}

	public void setExp1(int exp1) {
		this.exp1 = exp1;
	}

	public boolean isExp2() {
		return exp2;
	}

	public void setExp2(boolean exp2) {
		this.exp2 = exp2;
	}

	public String getExp3() {
		return exp3;
	}

	public void setExp3(String exp3) {
		this.exp3 = exp3;
	}
}
