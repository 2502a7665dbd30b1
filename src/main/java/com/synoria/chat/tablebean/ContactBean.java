package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A contact or a group of the logged-in user (ownerId), a row of the contact database
 * (ContactOperDb; the fields are the columns). type 0 is a friend (userId the friend's id), 7 a
 * group (userId the room id, city the room JID). permission is the JSON of what the contact lets
 * this user see ("default" when unset), permissionToRoster what this user lets the contact see.
 * sortName caches the pinyin of nickName for sorting; bLetter marks the first row of a letter in
 * the list; bRequst a pending friend request, with its session in chatSessionBean.
 */
public class ContactBean implements Serializable {

	private int id;
	private long ownerId;
	private long userId;
	private int type;
	private String nickName;
	private String avatarUrl;
	private String city;
	private int gender;
	private int miles;
	private String category;
	private String reserved;
	private boolean visibleToFriends;
	private String permission;
	private String permissionToRoster;
	private String sortName;
	private boolean bLetter;
	private boolean bRequst;
	private ChatSessionBean chatSessionBean;

	public int getId() {
		return id;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setVisibleToFriends(boolean visibleToFriends) {
		this.visibleToFriends = visibleToFriends;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPermissionToRoster() {
		return permissionToRoster;
	}

	public void setPermissionToRoster(String permissionToRoster) {
		this.permissionToRoster = permissionToRoster;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public boolean isbLetter() {
		return bLetter;
	}

	public void setbLetter(boolean bLetter) {
		this.bLetter = bLetter;
	}

	public boolean isbRequst() {
		return bRequst;
	}

	public void setbRequst(boolean bRequst) {
		this.bRequst = bRequst;
	}

	public ChatSessionBean getChatSessionBean() {
		return chatSessionBean;
	}

	public void setChatSessionBean(ChatSessionBean chatSessionBean) {
		this.chatSessionBean = chatSessionBean;
	}
}
