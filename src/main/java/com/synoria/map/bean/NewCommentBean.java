package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A review of a discovery entry with its photos and the replies to it, as the server sends it.
 */
public class NewCommentBean implements Serializable {

	private long id;
	private String content;
	private float rank;
	private int likeNum;
	private List<PhotoInfo> photos;
	private List<ReplyCommentBean> replyComment;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public float getRank() {
		return rank;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public List<ReplyCommentBean> getReplyComment() {
		return replyComment;
	}

	/**
	 * A reply to the review.
	 */
	public static class ReplyCommentBean implements Serializable {

		private long userId;
		private String content;
		private long createTime;
		private List<Photos> photos;

		public long getUserId() {
			return userId;
		}

		public String getContent() {
			return content;
		}

		public long getCreateTime() {
			return createTime;
		}

		public List<Photos> getPhotos() {
			return photos;
		}

		/**
		 * A photo or video of a reply.
		 */
		public static class Photos implements Serializable {

			private String url;
			private String thumUrl;
			private String videoUrl;

			public String getUrl() {
				return url;
			}

			public String getThumUrl() {
				return thumUrl;
			}

			public String getVideoUrl() {
				return videoUrl;
			}
		}
	}
}
