/*
 * Keeps review submissions in the local SendReviewBean table so they can be sent later. Single
 * rows are found and deleted by sendTime. The list queries filter on status (above 0, or above 1),
 * mostly for the current user from SettingUtil, and order by sendTime, where the orderBy flag true
 * means descending. On DbException each list method returns an empty LinkedList instead of
 * throwing.
 */
package com.synoria.db;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class SendReviewOperDb {

	private static SendReviewOperDb instance;

	private SendReviewOperDb() {
	}

	public static SendReviewOperDb getInstance() {
		if (instance == null) {
			synchronized (SendReviewOperDb.class) {
				if (instance == null) {
					instance = new SendReviewOperDb();
				}
			}
		}
		return instance;
	}

	public void insert(SendReviewBean sendReviewBean) {
		try {
			DbUtilDao.getDb().save(sendReviewBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendTime serves as the key; if two reviews share a sendTime, only the first match is
	 * returned.
	 */
	public SendReviewBean getReviewByTime(SendReviewBean sendReviewBean) {
		try {
			SendReviewBean localReview = DbUtilDao.getDb().findFirst(
					Selector.from(SendReviewBean.class).where("sendTime", "=",
							sendReviewBean.getSendTime()));
			return localReview;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes every row with this bean's sendTime, the same key getReviewByTime uses.
	 */
	public void deleteReviewBean(SendReviewBean sendReviewBean) {
		try {
			DbUtilDao.getDb().delete(SendReviewBean.class,
					WhereBuilder.b("sendTime", "=", sendReviewBean.getSendTime()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void deleteReviewByTime(long sendTime) {
		try {
			DbUtilDao.getDb().delete(SendReviewBean.class,
					WhereBuilder.b("sendTime", "=", sendTime));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * update(entity) finds the row by the entity's id, so the bean should be one read from the
	 * table.
	 */
	public void updateReviewBean(SendReviewBean sendReviewBean) {
		try {
			 DbUtilDao.getDb().update(sendReviewBean);
		} catch (DbException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes all rows but keeps the table; deleteTable below drops the table itself.
	 */
	public void clearAllReviewBean() {
		try {
			DbUtilDao.getDb().deleteAll(SendReviewBean.class);
		} catch (DbException ex) {
			ex.printStackTrace();
		}
	}

	public List<SendReviewBean> getAllReviewBean() {
		try {
			return DbUtilDao.getDb().findAll(SendReviewBean.class);
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}

	/**
	 * Matches the POI by name and exact coordinates for the current user, status above 0, newest
	 * first.
	 */
	public List<SendReviewBean> getOfflineReviewBean(POIDetailInfoBean poiDetailInfo) {
		try {
			long userId = SettingUtil.getInstance().getUserId();
			List<SendReviewBean> list = DbUtilDao.getDb().findAll(
					Selector.from(SendReviewBean.class)
							.where("userId", "=", userId)
							.and("poiName", "=", poiDetailInfo.m_sStaticName)
							.and("lat","=",poiDetailInfo.m_nStaticLat)
							.and("lng", "=", poiDetailInfo.m_nStaticLng)
							.and("status",">",0)
							.orderBy("sendTime", true));
			return list;
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}


	/**
	 * Matches by poiId and nType for the current user, status above 0, oldest first.
	 */
	public List<SendReviewBean> getOnLineReviewBean(long poiId, int nType) {
		try {
			long userId = SettingUtil.getInstance().getUserId();
			List<SendReviewBean> list = DbUtilDao.getDb().findAll(
					Selector.from(SendReviewBean.class).where("userId", "=", userId)
					.and("poiId", "=", poiId).and("nType", "=", nType)
							.and("status",">",0)
					.orderBy("sendTime", false));
			return list;
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}

	/**
	 * Covers every user, not just the current one: all rows with status above 0, oldest first.
	 */
	public List<SendReviewBean> getUnSendReviewBean() {
		try {
			List<SendReviewBean> list = DbUtilDao.getDb().findAll(
					Selector.from(SendReviewBean.class)
							.where("status", ">", 0)
							.orderBy("sendTime", false));
			return list;
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}
	public void deleteTable() {
		try {
			DbUtilDao.getDb().dropTable(SendReviewBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stricter than the other queries: status must be above 1, so rows with status 1 are left out.
	 */
	public List<SendReviewBean> getUnSendReview() {
		try {
			long userId = SettingUtil.getInstance().getUserId();
			List<SendReviewBean> list = DbUtilDao.getDb().findAll(
					Selector.from(SendReviewBean.class)
							.where("userId", "=", userId)
							.and("status", ">", 1)
							.orderBy("sendTime", false));
			return list;
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}
	/**
	 * Only reads: returns the current user's rows with status above 0, oldest first, and writes
	 * nothing.
	 */
	public List<SendReviewBean> resetReviewState() {
		try {
			long userId = SettingUtil.getInstance().getUserId();
			List<SendReviewBean> list = DbUtilDao.getDb().findAll(
					Selector.from(SendReviewBean.class)
							.where("userId", "=", userId)
							.and("status", ">", 0)
							.orderBy("sendTime", false));
			return list;
		} catch (DbException ex) {
			ex.printStackTrace();
			List<SendReviewBean> emptyList = new LinkedList<SendReviewBean>();
			return emptyList;
		}
	}

}
