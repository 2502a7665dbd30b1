package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the users one follows or has banned, as the server answers it ("userInfors").
 */
public class FollowBean implements Serializable {

	private List<UserInfors> userInfors;

	public List<UserInfors> getUserInfors() {
		return userInfors;
	}

	/**
	 * One user of the list.
	 */
	public class UserInfors implements Serializable {

		private long userId;
		private String nickName;
		private String image;
		private int gender;
		private int miles;
		private String category;
		private String content;
		private long createTime;

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public int getMiles() {
			return miles;
		}

		public void setMiles(int miles) {
			this.miles = miles;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getContent() {
			return content;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
	}
}
