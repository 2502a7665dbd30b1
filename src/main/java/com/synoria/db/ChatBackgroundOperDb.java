/*
 * Stores chat backgrounds keyed by user or room id in the local database. Save, update and delete
 * each send the broadcast action "db.chat.back.action.session" once the database call returns, so
 * listeners can reload. A DbException skips the broadcast and is only logged. Lookups return null
 * when nothing matches or the query fails.
 */
package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChatBackgroundOperDb {

	public static ChatBackgroundOperDb instance;
	private ChatBackgroundOperDb() {
		
	}
	
	public static ChatBackgroundOperDb getInstance() {
		if(instance == null) {
			synchronized (ChatBackgroundOperDb.class) {
				if(instance == null) {
					instance = new ChatBackgroundOperDb();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 保存聊天背景
	 */
	public void saveBackground(ChatBackgroundBean chatBackBean) {
		try {
			DbUtilDao.getDb().save(chatBackBean);
			
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新聊天背景
	 * @param userIdOrRoomId
	 */
	public void updateBackground(ChatBackgroundBean chatBackBeans, long userIdOrRoomId) {
		try {
			// Rows are matched by userIdOrRoomId rather than by the bean's own id, so every row
			// with that id receives the bean's values.
			DbUtilDao.getDb().update(chatBackBeans, 
					WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据用户或群组ID获取聊天背景
	 * @param userIdOrRoomId
	 */
	public ChatBackgroundBean getBackground(long userIdOrRoomId) {
		ChatBackgroundBean chatBackgroundBean = null;
		try {
			chatBackgroundBean = DbUtilDao.getDb().findFirst(Selector.from(ChatBackgroundBean.class)
					.where("userIdOrRoomId", "=", userIdOrRoomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return chatBackgroundBean;
	}
	
	/**
	 * 根据用户或群组ID删除聊天背景
	 * @param userIdOrRoomId
	 */
	public void delBackground(long userIdOrRoomId) {
		try {
			// Removes every background row stored for that id before broadcasting.
			DbUtilDao.getDb().delete(ChatBackgroundBean.class, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有聊天背景
	 */
	public List<ChatBackgroundBean> findAllBackground() {
		List<ChatBackgroundBean> CrbList = null;
		try {
			// There is no filter, so this returns backgrounds for all users and rooms, or null
			// when the query throws.
			CrbList = DbUtilDao.getDb().findAll(Selector.from(ChatBackgroundBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return CrbList;
	}
	
	
	/**
	 * 全部删除
	 */
	public void deleteAllBackground() {
		try {
			// Unlike the other writes, clearing the whole table sends no broadcast, so listeners
			// are not told.
			DbUtilDao.getDb().deleteAll(ChatBackgroundBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
