/*
 * Records which POIs a user has liked. A record is identified by selfId together with the POI's
 * static name, latitude and longitude, and adding, checking and deleting all match on these four
 * values. Errors are printed; add then saves nothing and has returns false.
 */
package com.synoria.db;

import com.synoria.bean.PoiLikeRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class PoiLikeOperDb {

	private static PoiLikeOperDb instance;

	private PoiLikeOperDb() {
	}

	public static PoiLikeOperDb getInstance() {
		if (instance == null) {
			synchronized (PoiLikeOperDb.class) {
				if (instance == null) {
					instance = new PoiLikeOperDb();
				}
			}
		}
		return instance;
	}

	/**
	 * Checking before saving keeps one row per four-value key, so adding the same like twice
	 * leaves one record.
	 */
	public void addPoiLikeRecord(PoiLikeRecordBean bean) {
		try {
			if (DbUtilDao
					.getDb()
					.findFirst(
							Selector.from(PoiLikeRecordBean.class)
									.where("selfId", "=", bean.getSelfId())
									.and("staticName", "=",
											bean.getStaticName())
									.and("staticLat", "=",
											bean.getStaticLat())
									.and("staticLng", "=",
											bean.getStaticLng())) == null) {
				DbUtilDao.getDb().save(bean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Coordinates are compared with "=", so a POI with slightly different stored coordinates
	 * counts as a different record.
	 */
	public boolean hasPoiLikeRecord(PoiLikeRecordBean bean) {
		try {
			if (DbUtilDao
					.getDb()
					.findFirst(
							Selector.from(PoiLikeRecordBean.class)
									.where("selfId", "=", bean.getSelfId())
									.and("staticName", "=",
											bean.getStaticName())
									.and("staticLat", "=",
											bean.getStaticLat())
									.and("staticLng", "=",
											bean.getStaticLng())) != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes every row matching all four values; if none match, nothing changes.
	 */
	public void delPoiLikeRecord(PoiLikeRecordBean bean) {
		try {
			DbUtilDao.getDb().delete(
					PoiLikeRecordBean.class,
					WhereBuilder.b("selfId", "=", bean.getSelfId()).and(
							"staticName", "=", bean.getStaticName()).and(
							"staticLat", "=", bean.getStaticLat()).and(
							"staticLng", "=", bean.getStaticLng()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
