/*
 * Stores and reads DriverIncomeBean rows by their userId column, using the handle from
 * DbUtilDao.getDb() behind a lazily created singleton. Each method catches DbException and prints
 * its stack trace instead of throwing it.
 */
package com.synoria.db;

import com.synoria.taxi.bean.DriverIncomeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class BillOperDb {
	public static BillOperDb instance = null;
	private BillOperDb( )
	{}
	/**
	 * 单例模式
	 */
	public static BillOperDb getInstance(){
		if(BillOperDb.instance == null){
			synchronized( BillOperDb.class){
				if(BillOperDb.instance == null){
					BillOperDb.instance = new BillOperDb( );
				}
			}
		}
		return BillOperDb.instance;
	}
	public List<DriverIncomeBean> getBillInfoByUserId(long id){
		// Starts as an empty list, so a failed query gives the caller an empty list rather than
		// null.
		List<DriverIncomeBean> billInfoList = new ArrayList<DriverIncomeBean>();
		try {
			List<DriverIncomeBean> getList = DbUtilDao.getDb().findAll(Selector.from(DriverIncomeBean.class).where("userId", "=", id));
			if(getList != null){
				billInfoList = getList;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return billInfoList;
	}
	public void deleteBillInfoByUserId(long id){
		try {
			DbUtilDao.getDb().delete(DriverIncomeBean.class, WhereBuilder.b("userId", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void insertBillInfoByUserId(List<DriverIncomeBean> beanList){
		try {
			// Saves each bean as given; the userId stored is whatever each bean already holds.
			DbUtilDao.getDb().saveAll(beanList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
