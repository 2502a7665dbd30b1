/*
 * Keeps a local table of BoobuzInfoBean records. saveOrUpdate upserts one record matched on its id
 * field, saveOrUpdateAll empties the table and then upserts each item of a new list, and
 * findAroudBoobuz finds records inside a lat/lng box around a point. Database errors are caught
 * and printed rather than thrown.
 */
package com.synoria.db;

import com.common.jnibean.MPoint;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MRect;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.MathLib;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class BoobuzOperDb {
	private static BoobuzOperDb instance = null;
	private BoobuzOperDb( ) {}
	/**
	 * 单例模式
	 */
	public static BoobuzOperDb getInstance(){
		if (BoobuzOperDb.instance == null) {
			synchronized(BillOperDb.class){
				if(BoobuzOperDb.instance == null){
					BoobuzOperDb.instance = new BoobuzOperDb( );
				}
			}
		}
		return BoobuzOperDb.instance;
	}


	public void saveOrUpdate(BoobuzInfoBean boobuzInfoBean) {
		try {
			//解析数据
			if (boobuzInfoBean.getPhoto() != null) {
				Gson gson = new Gson();
				// The photo is turned into JSON text in photoJson before the row is written; a
				// null photo leaves photoJson unchanged.
				boobuzInfoBean.setPhotoJson(gson.toJson(boobuzInfoBean.getPhoto()));
			}
			BoobuzInfoBean localDBInfo = DbUtilDao.getDb().findFirst(Selector.from(BoobuzInfoBean.class)
                    .where("id", "=", boobuzInfoBean.getId()));
			if (localDBInfo != null) {
				// The incoming bean takes the primaryId of the stored row with the same id before
				// the update by id.
				boobuzInfoBean.setPrimaryId(localDBInfo.getPrimaryId());
				DbUtilDao.getDb().update(boobuzInfoBean, WhereBuilder.b("id", "=", boobuzInfoBean.getId()));
			} else {
				DbUtilDao.getDb().save(boobuzInfoBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveOrUpdateAll(List<BoobuzInfoBean> list) {
		try {
			// After the table is emptied, saveOrUpdate only updates when an id repeats within the
			// list. If the delete fails, the inserts still run.
			DbUtilDao.getDb().deleteAll(BoobuzInfoBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				saveOrUpdate(list.get(i));
			}
		}
	}

	public List<BoobuzInfoBean> findAroudBoobuz(MPoint point, String category) {
		// The box has radius 2000 around point. Its corners are converted with Mercat2LatLon so
		// they can be compared with the lat and lng columns.
		MRect rect = MathLib.GetRectByPtRadius(point, 2000f);
		MPoint maxPoint = new MPoint();
		maxPoint.x = rect.m_xMax;
		maxPoint.y = rect.m_yMax;
		MPoint minPoint = new MPoint();
		minPoint.x = rect.m_xMin;
		minPoint.y = rect.m_yMin;

		LatLngPoint maxPointLatlng = MathLib.Mercat2LatLon(maxPoint);
		LatLngPoint minPointLatlng = MathLib.Mercat2LatLon(minPoint);
		try {
			Selector selector = Selector.from(BoobuzInfoBean.class)
                    .where("lat", "<", maxPointLatlng.dlat).and("lat", ">", minPointLatlng.dlat)
                    .and("lng", "<", maxPointLatlng.dlng).and("lng", ">", minPointLatlng.dlng);
			if (category != null && !category.equals("all")) {
				selector.and("category", "=", category);
			}
			return DbUtilDao.getDb().findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached only when the query threw.
		return null;
	}
}
