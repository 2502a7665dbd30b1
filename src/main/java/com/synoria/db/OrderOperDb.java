/*
 * Keeps order data in the local database through DbUtilDao.getDb(): order summaries as DbOrderBean
 * rows, plus Expedia and Viator order details as Gson JSON strings. Each save first looks up an
 * existing row by its business key and copies that row's primary id, so saveOrUpdate rewrites the
 * row instead of adding a second one. Expedia details are keyed by itineraryId plus email, and
 * Viator details by voucherKey. Database errors are printed and swallowed, so failed writes do
 * nothing and failed reads return null or an empty list.
 */
package com.synoria.db;

import android.text.TextUtils;

import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.map.DbViatorOrderDetailBean;
import com.synoria.map.bean.DbOrderBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单相关本地数据库操作
 * 
 */

public class OrderOperDb {

	/**
	 * Single shared instance, created lazily by getInstance and reused by every caller.
	 */
	private static OrderOperDb instance;

	private OrderOperDb() {
	}

	/**
	 * Double-checked creation: the lock is taken only while instance is still null, so later calls
	 * return without synchronizing.
	 */
	public static OrderOperDb getInstance() {
		if (instance == null) {
			synchronized (OrderOperDb.class) {
				if (instance == null) {
					instance = new OrderOperDb();
				}
			}
		}
		return instance;
	}

	public void saveOrUpdate(MyOrderBean myOrderBean) {
		DbOrderBean dbOrderBean = new DbOrderBean();
		dbOrderBean.setMyOrderBean(myOrderBean);

		// The lookup key is the id that dbOrderBean reports after setMyOrderBean, so that call
		// must come first.
		DbOrderBean localDbOrderBean = null;
		try {
			localDbOrderBean = DbUtilDao
					.getDb()
					.findFirst(
							Selector.from(DbOrderBean.class).where("id", "=",
									dbOrderBean.getId()));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Taking over the stored row's primary id makes saveOrUpdate overwrite that row; without
		// it, saving the same order twice would leave two rows with the same id.
		if (localDbOrderBean != null) {
			dbOrderBean.setPrimaryId(localDbOrderBean.getPrimaryId());
		}
		try {
			DbUtilDao.getDb().saveOrUpdate(dbOrderBean);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null or empty list does nothing. Each order gets its own lookup and its own try/catch
	 * inside saveOrUpdate, so one failed order does not stop the rest.
	 */
	public void saveOrUpdateAll(List<MyOrderBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			saveOrUpdate(list.get(i));
		}
	}

	/**
	 * Always limited to the current user from SettingUtil; a null or empty type returns all of
	 * that user's orders. The result is never null: it is empty when nothing matches or the query
	 * fails.
	 */
	public List<MyOrderBean> findAllOrderByType(String type) {
		List<MyOrderBean> list = new ArrayList<MyOrderBean>();
		Selector selector = Selector.from(DbOrderBean.class).where("userId",
				"=", SettingUtil.getInstance().getUserId());
		if (!TextUtils.isEmpty(type)) {
			selector = selector.and("type", "=", type);
		}
		try {
			List<DbOrderBean> findAll = DbUtilDao.getDb().findAll(selector);
			if (findAll == null || findAll.size() == 0) {
				return list;
			}
			for (int i = 0; i < findAll.size(); i++) {
				list.add(findAll.get(i).getMyOrderBean());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 保存expedia订单详情json
	public void saveOrUpdateExpediaDetail(long itineraryId, String email,
			ItineraryBean itineraryBean) {
		DbExpediaOrderDetailBean dbExpediaOrderDetailBean = new DbExpediaOrderDetailBean();
		dbExpediaOrderDetailBean.setEmail(email);
		dbExpediaOrderDetailBean.setItineraryId(itineraryId);
		// The whole itinerary is stored as one JSON string and parsed back in getExpediaItinerary,
		// so ItineraryBean fields must stay readable by Gson from rows already stored.
		String itineraryStr = new Gson().toJson(itineraryBean);
		dbExpediaOrderDetailBean.setItineraryStr(itineraryStr);

		DbExpediaOrderDetailBean localDb = null;
		try {
			// The key is the pair itineraryId and email, so the same itinerary saved with a
			// different email gets its own row.
			localDb = DbUtilDao.getDb().findFirst(
					Selector.from(DbExpediaOrderDetailBean.class)
							.where("itineraryId", "=", itineraryId)
							.and("email", "=", email));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reusing the found row's id makes the save overwrite that row for this itinerary/email
		// pair.
		if (localDb != null) {
			dbExpediaOrderDetailBean.setId(localDb.getId());
		}
		try {
			DbUtilDao.getDb().saveOrUpdate(dbExpediaOrderDetailBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 获取expedia订单详情
	public ItineraryBean getExpediaItinerary(long itineraryId, String email) {
		// Returns null both when no row matches and when the query fails.
		DbExpediaOrderDetailBean dbExpediaOrderDetailBean = null;
		try {
			dbExpediaOrderDetailBean = DbUtilDao.getDb().findFirst(
					Selector.from(DbExpediaOrderDetailBean.class)
							.where("itineraryId", "=", itineraryId)
							.and("email", "=", email));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dbExpediaOrderDetailBean != null) {
			return new Gson().fromJson(
					dbExpediaOrderDetailBean.getItineraryStr(),
					ItineraryBean.class);
		}
		return null;
	}

	// 保存viator订单详情json
	public void saveOrUpdateViatorDetail(String voucherKey,
			ViatorOrderDetailBean orderDetailBean) {
		DbViatorOrderDetailBean dbViatorOrderDetailBean = new DbViatorOrderDetailBean();
		dbViatorOrderDetailBean.setVoucherKey(voucherKey);
		// The detail is stored as JSON and read back in getViatorDetail with the same
		// ViatorOrderDetailBean type.
		String detailStr = new Gson().toJson(orderDetailBean);
		dbViatorOrderDetailBean.setDetailStr(detailStr);

		DbViatorOrderDetailBean localDb = null;
		try {
			localDb = DbUtilDao.getDb().findFirst(
					Selector.from(DbViatorOrderDetailBean.class).where(
							"voucherKey", "=", voucherKey));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// One row per voucherKey: when a row exists, its id is reused so the save replaces the
		// stored JSON.
		if (localDb != null) {
			dbViatorOrderDetailBean.setId(localDb.getId());
		}
		try {
			DbUtilDao.getDb().saveOrUpdate(dbViatorOrderDetailBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 获取viator订单详情
	public ViatorOrderDetailBean getViatorDetail(String voucherKey) {
		// Returns null when no row has this voucherKey or when the query fails.
		DbViatorOrderDetailBean dbViatorOrderDetailBean = null;
		try {
			dbViatorOrderDetailBean = DbUtilDao.getDb().findFirst(
					Selector.from(DbViatorOrderDetailBean.class).where(
							"voucherKey", "=", voucherKey));
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (dbViatorOrderDetailBean != null) {
			return new Gson().fromJson(dbViatorOrderDetailBean.getDetailStr(),
					ViatorOrderDetailBean.class);
		}
		return null;
	}

}
