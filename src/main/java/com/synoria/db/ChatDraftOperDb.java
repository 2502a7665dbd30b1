/*
 * Keeps chat drafts keyed by user or room id in the local database. Each save, update or delete is
 * followed by the broadcast action "db.chat.draft.action.session". That broadcast is sent only
 * when the database call does not throw; failures are logged and swallowed. Lookups return null
 * when no row matches or the query fails.
 */
package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChatDraftOperDb {

	public static ChatDraftOperDb instance;
	private ChatDraftOperDb() {
		
	}
	
	public static ChatDraftOperDb getInstance() {
		if(instance == null) {
			synchronized (ChatDraftOperDb.class) {
				if(instance == null) {
					instance = new ChatDraftOperDb();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 保存草稿
	 */
	public void saveDraft(ChatDraftBean chatDraftBean) {
		try {
			DbUtilDao.getDb().save(chatDraftBean);
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新草稿
	 * @param userIdOrRoomId
	 */
	public void updateDraft(ChatDraftBean chatDraftBean, long userIdOrRoomId) {
		try {
			// Matches on userIdOrRoomId, so every draft row with that id gets the bean's values,
			// not only the row the bean was read from.
			DbUtilDao.getDb().update(chatDraftBean, 
					WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据用户或群组ID获取消息草稿
	 * @param userIdOrRoomId
	 */
	public ChatDraftBean getDraft(long userIdOrRoomId) {
		ChatDraftBean chatDraftBean = null;
		try {
			// Takes the first matching row. Null means there is no draft for this conversation or
			// the query failed.
			chatDraftBean = DbUtilDao.getDb().findFirst(Selector.from(ChatDraftBean.class)
					.where("userIdOrRoomId", "=", userIdOrRoomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return chatDraftBean;
	}
	
	/**
	 * 根据用户或群组ID删除消息草稿
	 * @param userIdOrRoomId
	 */
	public void delDraft(long userIdOrRoomId) {
		try {
			// Deletes all drafts stored for the id, not just one.
			DbUtilDao.getDb().delete(ChatDraftBean.class, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有信息草稿
	 */
	public List<ChatDraftBean> findAllDraft() {
		List<ChatDraftBean> CrbList = null;
		try {
			// Returns drafts for every conversation, or null when the query throws.
			CrbList = DbUtilDao.getDb().findAll(Selector.from(ChatDraftBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return CrbList;
	}
	
}
