/*
 * Persists the signed-in user's cart in the local database and reads it back. saveAll replaces
 * that user's rows wholesale: it deletes them, flattens each bean's nested objects into string
 * fields with Gson, stamps the user id, and inserts the list. getCartList selects by the same
 * SettingUtil user id, so rows saved under one user are not returned for another.
 */
package com.synoria.db;

import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车数据库操作 
 */
public class CartOperDb{

	private static CartOperDb instance;
	private CartOperDb(){
	}
	
	public static CartOperDb getInstance(){
		if (instance == null) {
			synchronized (CartOperDb.class) {
				if (instance == null) {
					instance = new CartOperDb();
				}
			}
		}
		return instance;
	}
	
	public void saveAll(List<CartBean> mlist) {
		long userId=SettingUtil.getInstance().getUserId();
		try {
			// Deletion runs before the null/empty check, so passing null or an empty list clears
			// the user's cart. A failed delete is only logged, and the insert still runs.
			DbUtilDao.getDb().delete(CartBean.class, WhereBuilder.b("userId","=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(null==mlist||0==mlist.size()) return;
		Gson mGson= new Gson();
		for (int i = 0; i < mlist.size(); i++) {
			CartBean mCartBean=mlist.get(i);
			POIDetailBookInfoBean mPOIDetailBookInfoBean=mCartBean.getPoiDetailBookInfoBean();
			// The nested objects are not stored as columns, so each non-null one is copied into a
			// String field before saving: the book info's detail text directly, the rest as Gson
			// JSON. Null ones leave their string field as it was.
			if(null!=mPOIDetailBookInfoBean)mCartBean.setBookInfoStr(mPOIDetailBookInfoBean.m_Detailinfo);
			Map<Long, ViatorCartBean> viatorCartBeanMap = mCartBean.getViatorCartBeanMap();
			if(null!=viatorCartBeanMap) mCartBean.setViatorCartBeanMapStr(mGson.toJson(viatorCartBeanMap));
			
			BedTypeBean bedTypeBean=mCartBean.getBedTypeBean();
			if(null!=bedTypeBean) mCartBean.setBedTypeStr(mGson.toJson(bedTypeBean));
			List<BedTypeBean> bedTypeBeanList=mCartBean.getBedTypeBeanList();
			if(null!=bedTypeBeanList) mCartBean.setBedTypeListStr(mGson.toJson(bedTypeBeanList));
			List<Surcharge> surchargeList=mCartBean.getSurchargeList();
			if(null!=surchargeList) mCartBean.setSurchargeListStr(mGson.toJson(surchargeList));
            List<ViatorBookingQuestions> bookingQuestionses=mCartBean.getBookingQuestionses();
            if(null!=bookingQuestionses)mCartBean.setBookingQuestionseStr(mGson.toJson(bookingQuestionses));
            Map<String,String> langService = mCartBean.getLangService();
            if(null!=langService)mCartBean.setLangServiceStr(mGson.toJson(langService));
			// Stamping userId here is what makes the row match getCartList's filter for the same
			// user.
			mCartBean.setUserId(userId);
		}
		try {
			DbUtilDao.getDb().saveAll(mlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<CartBean> getCartList() {
		List<CartBean> mlist =null;
		try {
			mlist = DbUtilDao.getDb().findAll(Selector.from(CartBean.class).where("userId", "=",SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Callers get an empty list, never null, when the user has no rows or the query failed.
		if(null==mlist||0==mlist.size())return  new ArrayList<CartBean>();
		Gson mGson= new Gson();
		for (int i = 0; i < mlist.size(); i++) {
			CartBean mCartBean=mlist.get(i);
		}
		return mlist;
	}
}
