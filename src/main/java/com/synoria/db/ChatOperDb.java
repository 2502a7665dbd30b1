/*
 * Keeps chat sessions and chat messages in storage through the xUtils database handle from
 * DbUtilDao.getDb(), behind a single lazily created instance. Most writers save or change rows and
 * then send an app-wide broadcast on "db.chat.action.session", "db.chat.action.msg" or
 * "db.chat.action.unread.msg" so screens can refresh; the NoRefresh and Norefresh variants, and
 * several updates, send nothing. Many queries limit rows to the signed-in user by matching
 * toUserId against SettingUtil's user id. Each DbException is caught and printed, so callers get
 * false, 0, null or the initial list instead of an error, and no broadcast follows a failed write.
 */
package com.synoria.db;

import android.content.Intent;
import android.database.Cursor;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ChatOperDb {

	/**
	 * Operation codes sent in the "operation_type" extra of message broadcasts; they are instance
	 * fields, so they are read through the singleton.
	 */
	@SuppressWarnings("unused")
	private int OP_INSERT = 0;
	private int OP_UPDATE = 1;
	private int OP_DEL_SINGLE = 2;
	private int OP_DEL_ALL = 3;
	private int OP_SHOW = 4;


	public static ChatOperDb instance = null;

	private ChatOperDb() {
		super();
	}

	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops a thread
	 * that waited on the lock from building a second instance.
	 */
	public static ChatOperDb getInstance() {

		if (null == instance) {
			synchronized (ChatOperDb.class) {
				if (null == instance) {
					instance = new ChatOperDb();
				}
			}
		}

		return instance;
	}

	/**
	 * Saves with no duplicate check, then broadcasts the bean; putting it in an Intent extra
	 * requires ChatSessionBean to be Serializable or Parcelable.
	 */
	public void insertSession(ChatSessionBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
			Intent intent = new Intent();
			intent.putExtra("ChatSessionBean", bean);
			intent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on the two nickname columns, not on user ids.
	 */
	public boolean isExistSession(String from, String to) {
		try {
			ChatSessionBean bean = (ChatSessionBean) DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("fromUserNickName", "=", from).and("toUserNickName", "=", to));
			if (bean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Synchronized so this lookup-then-write cannot interleave with other synchronized methods of
	 * this instance. A bean with fromUserId 0 is ignored and nothing is broadcast.
	 */
	public synchronized void insertOrUpdateSession(ChatSessionBean bean) {

		if (bean.getFromUserId() == 0) {
			return;
		}
		try {
			ChatSessionBean bean1 = (ChatSessionBean) DbUtilDao.getDb().findFirst(
					Selector.from(ChatSessionBean.class).where("fromUserId", "=", bean.getFromUserId()).and("chatType", "=", "chat").and("toUserId", "=", bean.getToUserId()));

			if (bean1 != null) {

				// Writes only the four listed columns, so values such as notReadCount on an
				// existing row are kept; for example a stored count of 5 stays 5. The match uses
				// the id pair only, without chatType.
				DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()), "content", "time", "fromUserNickName", "fromUserAvatarUrl");

			} else {

				DbUtilDao.getDb().save(bean);
			}
			Intent intent = new Intent();
			intent.putExtra("ChatSessionBean", bean);
			intent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup-then-write as above but with no chatType filter, all columns written and no
	 * broadcast.
	 */
	public synchronized void updateSession(ChatSessionBean bean) {

		try {
			ChatSessionBean bean1 = (ChatSessionBean) DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()));

			if (bean1 != null) {

				DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()));

			} else {

				DbUtilDao.getDb().save(bean);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean isExistSession(long fromUserId, long toUserId) {
		try {
			ChatSessionBean bean = (ChatSessionBean) DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId));
			if (bean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Plain save with no existence check and no broadcast.
	 */
	public void saveSession(ChatSessionBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are keyed by sender, recipient and type, so one user pair can hold one session per
	 * type.
	 */
	public void insertOrUpdateSession(ChatSessionBean bean, String type) {

		try {
			ChatSessionBean chatSessionBean = (ChatSessionBean) DbUtilDao.getDb()
					.findFirst(Selector.from(ChatSessionBean.class).where("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()).and("type", "=", type));
			if (chatSessionBean != null) {
				// No column list, so every column of the stored row is replaced from the bean.
				DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()).and("type", "=", type));
			} else {
				DbUtilDao.getDb().save(bean);
			}

			Intent intent = new Intent();
			intent.putExtra("ChatSessionBean", bean);
			intent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);

			// A second broadcast follows the session one so unread-count listeners also refresh.
			Intent bintent = new Intent();
			bintent.putExtra("ChatSessionBean", bean);
			bintent.setAction("db.chat.action.unread.msg");
			SynoriaApplication.getInstance().sendBroadcast(bintent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only fromUserNativeAcatarUrl, on every session row of the pair whatever its type.
	 */
	public void updateSessionNativImgPath(ChatSessionBean bean) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()), "fromUserNativeAcatarUrl");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the isdispose column is written, and only on the row of the given type.
	 */
	public void updateSessionIsdispose(ChatSessionBean bean, String type) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()).and("type", "=", type), "isdispose");

			Intent intent = new Intent();
			intent.putExtra("ChatSessionBean", bean);
			intent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Removes every session row of the pair, of any type, without a broadcast.
	 */
	public void delSession(long fromUserId, long toUserId) {
		try {
			DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored row id, or 0 when it cannot be read back or the save fails.
	 */
	public int insertChatMsg(ChatMsgBean bean) {
		int id = 0;
		try {
			DbUtilDao.getDb().save(bean);

			// read back the generated id via the message time
			DbModel dbModel = DbUtilDao.getDb().findDbModelFirst(DbModelSelector.from(ChatMsgBean.class).where("time", "=", bean.getTime()).orderBy("id", true).select("id"));
			// Ordering by id descending picks the newest row with this time; if ids 7 and 9 share
			// the same time, 9 is returned.
			if (dbModel != null) {
				id = dbModel.getInt("id");

			} else {
				id = 0;
			}
			bean.setId(id);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.putExtra("chatMsgBean", bean);
			// The listener gets the bean with its id filled in, tagged with OP_UPDATE (1).
			intent.putExtra("operation_type", OP_UPDATE);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Looks the message up by its bak9 column alone.
	 */
	public boolean isExistCallMsg(String bak9) {
		try {
			ChatMsgBean chatMsgBean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("bak9", "=", bak9));
			if (chatMsgBean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches messageId across all users, unlike isExistChatMsgByMessageId, which also requires
	 * the current user as recipient.
	 */
	public boolean isExistChatMsgbean(ChatMsgBean msgBean) {
		try {
			ChatMsgBean chatMsgBean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("messageId", "=", msgBean.getMessageId()));
			if (chatMsgBean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void insertChatMsgNorefresh(ChatMsgBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The broadcast carries no message and sets isSetSelected to true, so listeners have to reload
	 * instead of patching a single item.
	 */
	public void insertChatMsgs(List<ChatMsgBean> beans) {
		try {
			DbUtilDao.getDb().saveAll(beans);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", true);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized and limited to rows addressed to the signed-in user.
	 */
	public synchronized boolean isExistChatMsgByMessageId(String messageId) {
		boolean exist = false;
		try {
			ChatMsgBean chatMsgBean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("messageId", "=", messageId).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
			if (chatMsgBean != null) {
				exist = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return exist;
	}

	/**
	 * Updates by primary key, so the bean's id must be set; the broadcast uses operation code 3.
	 */
	public void updateChatMsg(ChatMsgBean bean) {
		try {
			DbUtilDao.getDb().update(bean);

			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.putExtra("chatMsgBean", bean);
			intent.putExtra("operation_type", 3);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on messageId instead of id and writes all columns, with no broadcast.
	 */
	public void updateChatMsg2(ChatMsgBean bean) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("messageId", "=", bean.getMessageId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Excludes friend-request sessions and orders newest first; returns null if the query fails.
	 */
	public List<ChatSessionBean> findAllSessions() {
		List<ChatSessionBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(
					Selector.from(ChatSessionBean.class).where("type", "!=", "msg_type_add_friend").and("toUserId", "=", SettingUtil.getInstance().getUserId()).orderBy("time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Newest-first paging: offset 20 with limit 20 returns the 21st to 40th most recent messages
	 * of the pair.
	 */
	public List<ChatMsgBean> getChatRecordListByOffset(long fromUserId, long toUserId, int offset, int limit) {
		List<ChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId).limit(limit).orderBy("time", true).offset(offset));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Pages by time instead of offset: only messages strictly older than time, newest first.
	 * Passing the oldest time of the previous page gives the next page even when new rows arrive.
	 */
	public List<ChatMsgBean> getChatRecordListByTime(long fromUserId, long toUserId, long time, int limit) {
		List<ChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb()
					.findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId).and("time", "<", time).limit(limit).orderBy("time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Unlike the paged queries, this returns the whole conversation in ascending time order.
	 */
	public List<ChatMsgBean> getChatRecordList(long fromUserId, long toUserId) {
		List<ChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId).orderBy("time", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sets fromNativeImagePath on every message of the pair, not just the given one.
	 */
	public void updateAvatarNativeUrl(ChatMsgBean bean) {

		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()), "fromNativeImagePath");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the bean's primary key without a broadcast.
	 */
	public void delChatMsg(ChatMsgBean bean) {
		try {
			DbUtilDao.getDb().delete(bean);

		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	public void delChatMsgByIdNoRefresh(int id) {
		try {
			DbUtilDao.getDb().deleteById(ChatMsgBean.class, id);

		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The broadcast names the removed message by messageId, not by row id.
	 */
	public void delChatMsgByIdRefresh(int id, String messageId) {
		try {
			DbUtilDao.getDb().deleteById(ChatMsgBean.class, id);

			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.putExtra("messageId", messageId);
			intent.putExtra("operation_type", OP_DEL_SINGLE);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Deletes every row with this messageId; msgBean only rides along in the broadcast and may be
	 * null.
	 */
	public void deleteChatMsgs(String messageId, ChatMsgBean msgBean) {
		try {
			DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));

			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.putExtra("messageId", messageId);
			intent.putExtra("chatMsgBean", msgBean);
			intent.putExtra("operation_type", OP_DEL_SINGLE);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The lookup has to happen before the delete, since the row is gone afterwards; the delete
	 * still runs if nothing was found.
	 */
	public void deleteChatMsgByMessageId(String messageId) {
		ChatMsgBean msgBean = findMsgByMessageId(messageId);
		deleteChatMsgs(messageId, msgBean);
	}

	/**
	 * Removes the pair's whole history and asks listeners to reload through isSetSelected true.
	 */
	public void delChatMsgs(long fromUserId, long toUserId) {
		try {
			DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId));

			Intent intent = new Intent();
			intent.putExtra("isSetSelected", true);
			intent.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Pending friend requests to the signed-in user, i.e. type msg_type_add_friend with isdispose
	 * 0.
	 */
	public List<ChatSessionBean> findNewFriends() {
		List<ChatSessionBean> list = new ArrayList<ChatSessionBean>();
		try {
			list = DbUtilDao.getDb().findAll(
					Selector.from(ChatSessionBean.class).where("type", "==", "msg_type_add_friend").and("isdispose", "==", 0).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Ignores isdispose and keeps the requests whose notReadCount is above 0.
	 */
	public List<ChatSessionBean> findUnreadNewFriends() {
		List<ChatSessionBean> list = new ArrayList<ChatSessionBean>();
		try {
			list = DbUtilDao.getDb().findAll(
					Selector.from(ChatSessionBean.class).where("type", "==", "msg_type_add_friend").and("toUserId", "=", SettingUtil.getInstance().getUserId()).and("notReadCount", ">", 0));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Deletes by primary key with no type check, so any session row with this id is removed.
	 */
	public void delNewFriend(int id) {
		try {
			DbUtilDao.getDb().deleteById(ChatSessionBean.class, id);

		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Removes only the pending request from this sender to the signed-in user; handled ones stay.
	 */
	public void delNewFriend(long fromUserId) {
		try {
			DbUtilDao.getDb().delete(
					ChatSessionBean.class,
					WhereBuilder.b("type", "==", "msg_type_add_friend").and("fromUserId", "=", fromUserId).and("isdispose", "==", 0)
							.and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pending request session, or null when none exists or the query fails.
	 */
	public ChatSessionBean isNewFriends(long fromUserId) {
		ChatSessionBean chatBean = null;
		try {
			chatBean = (ChatSessionBean) DbUtilDao.getDb().findFirst(
					Selector.from(ChatSessionBean.class).where("type", "==", "msg_type_add_friend").and("fromUserId", "=", fromUserId).and("isdispose", "==", 0)
							.and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return chatBean;
	}

	/**
	 * Every stored message of every user, with no filter.
	 */
	public List<ChatMsgBean> getAllChatMsg() {
		List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
		try {
			list = DbUtilDao.getDb().findAll(ChatMsgBean.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Counts the same rows that findNewFriends returns.
	 */
	public int getNewFriendsCount() {
		Cursor cursor = null;
		try {
			// Creates the table first so the raw query cannot fail on a missing table; the SQL
			// uses the class name with dots replaced by underscores as the table name.
			DbUtilDao.getDb().createTableIfNotExist(ChatSessionBean.class);
			String sql = "select count(*) from com_synoria_chat_tablebean_ChatSessionBean where isdispose='0' and toUserId=" + SettingUtil.getInstance().getUserId() + " and type='msg_type_add_friend'";
			cursor = DbUtilDao.getDb().execQuery(sql);
			if (cursor == null) {
				return 0;
			}
			// count(*) always yields exactly one row, so moving to it and reading column 0 is
			// enough.
			cursor.moveToFirst();
			Long countLong = cursor.getLong(0);
			int count = countLong.intValue();

			return count;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Counts messages from this sender to the signed-in user whose isReaded and isComing are both
	 * 0.
	 */
	public long findUnReadCount(long fromUserId) {
		Cursor cursor = null;
		try {
			DbUtilDao.getDb().createTableIfNotExist(ChatMsgBean.class);
			String sql = "select count(*) from com_synoria_chat_tablebean_ChatMsgBean where isReaded=0 and isComing=0" + " and toUserId=" + SettingUtil.getInstance().getUserId() + " and fromUserId="
					+ fromUserId;
			cursor = DbUtilDao.getDb().execQuery(sql);
			if (cursor == null) {
				return 0;
			}
			cursor.moveToFirst();
			long unReadCount = cursor.getLong(0);

			return unReadCount;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Writes the bean's own isReaded value, so the caller must set it, and only onto rows still
	 * unread with isComing 0.
	 */
	public void updateUnreadToRead(ChatMsgBean bean) {
		try {
			DbUtilDao
					.getDb()
					.update(bean,
							WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()).and("isComing", "=", 0)
									.and("isReaded", "=", 0), "isReaded");

			Intent intent = new Intent();
			intent.setAction("db.chat.action.unread.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Overwrites notReadCount with the bean's value, whereas updateSessionUnreadCount adds to it.
	 */
	public void updateSessionUnreadToRead(ChatSessionBean bean) {
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("fromUserId", "=", bean.getFromUserId()).and("toUserId", "=", bean.getToUserId()), "notReadCount");

			Intent intent = new Intent();
			intent.setAction("db.chat.action.unread.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Newest message from this sender to the signed-in user, or null.
	 */
	public ChatMsgBean getLastMsg(long fromUserId) {
		ChatMsgBean msgBean = null;
		try {
			msgBean = (ChatMsgBean) DbUtilDao.getDb().findFirst(
					Selector.from(ChatMsgBean.class).where("fromUserId", "=", fromUserId).and("toUserId", "=", SettingUtil.getInstance().getUserId()).orderBy("time", true));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return msgBean;
	}

	public ChatMsgBean getMsgBean(String messageId) {
		ChatMsgBean bean = null;
		try {
			bean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("messageId", "=", messageId));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return bean;
	}

	public ChatMsgBean getMsgBeanById(int id) {
		ChatMsgBean bean = null;
		try {
			bean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("id", "=", id));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Counts the same rows as getNewFriendsCount, built with a numeric isdispose literal.
	 */
	public int getNewfriendCount() {
		Cursor cursor = null;
		try {
			DbUtilDao.getDb().createTableIfNotExist(ChatSessionBean.class);
			String sql = "select count(*) from com_synoria_chat_tablebean_ChatSessionBean " + " where toUserId=" + SettingUtil.getInstance().getUserId() + " and isdispose=0 and type='msg_type_add_friend'";
			cursor = DbUtilDao.getDb().execQuery(sql);
			if (cursor == null) {
				return 0;
			}
			cursor.moveToFirst();
			return (int) cursor.getLong(0);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return 0;
	}

	/**
	 * The addition happens in SQL, so no stale count is read back first: a stored 2 plus
	 * unreadCount 3 gives 5, and a negative value lowers it. If no row matches, nothing changes
	 * but the broadcast is still sent.
	 */
	public void updateSessionUnreadCount(int unreadCount, long fromUserId) {

		String sql = "update com_synoria_chat_tablebean_ChatSessionBean set notReadCount=notReadCount+" + unreadCount + " where fromUserId=" + fromUserId + " and toUserId="
				+ SettingUtil.getInstance().getUserId();
		try {
			DbUtilDao.getDb().execNonQuery(sql);

			Intent intent = new Intent();
			intent.setAction("db.chat.action.unread.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spans all conversations and users: the 20 newest messages older than time.
	 */
	public List<ChatMsgBean> getChatMsgsByTime(long time) {
		List<ChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("time", "<", time).orderBy("time", true).limit(20));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return list;

	}

	/**
	 * A fresh bean only carries sendStatus, and the column list keeps its other default fields
	 * from being written.
	 */
	public void updateMessageState(int id, int sendStatus) {
		try {
			ChatMsgBean bean = new ChatMsgBean();
			bean.setSendStatus(sendStatus);
			DbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", id), "sendStatus");
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Messages to the signed-in user with isComing 1 and sendStatus 0.
	 */
	public List<ChatMsgBean> findSendingMsg() {
		List<ChatMsgBean> msgBeans = null;
		try {
			msgBeans = DbUtilDao.getDb().findAll(
					Selector.from(ChatMsgBean.class).where("isComing", "=", 1).and("sendStatus", "=", 0)
							.and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msgBeans;
	}

	public ChatMsgBean findMsgByMessageId(String messageId) {
		ChatMsgBean chatMsgBean = null;
		try {
			chatMsgBean = (ChatMsgBean) DbUtilDao.getDb().findFirst(Selector.from(ChatMsgBean.class).where("messageId", "==", messageId));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return chatMsgBean;
	}

	/**
	 * Returns every message addressed to the signed-in user; no messageId is involved.
	 */
	public List<ChatMsgBean> findMsgByMessageId1() {
		List<ChatMsgBean> beans = null;
		try {
			beans = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("toUserId", "==", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {

			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Marks the unread messages with isComing 0 as read for every sender at once, with no
	 * broadcast.
	 */
	public void markAllUnreadToRead() {
		ChatMsgBean bean = new ChatMsgBean();
		bean.setIsReaded(1);
		try {
			DbUtilDao.getDb()
					.update(bean,
							WhereBuilder.b("toUserId", "=", SettingUtil.getInstance().getUserId()).and("isComing", "=", 0)
									.and("isReaded", "=", 0), "isReaded");
		} catch (DbException e) {

			e.printStackTrace();
		}

	}
}
