/*
 * Keeps the signed-in user's car as one MyCar row found by selfId, which is compared with the user
 * id read from SettingUtil on each call. The lookups report whether the row exists or return it,
 * and saveOrUpdateMyCar updates that row or inserts a new one. Database errors are printed and
 * swallowed.
 */
package com.synoria.db;

import com.synoria.shopplatform.bean.MyCar;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class MyCarOperDb {
	private MyCarOperDb() {
    }

    private static MyCarOperDb instance;

    public static MyCarOperDb getInstance() {
        if (instance == null) {
            synchronized (MyCarOperDb.class) {
                if (instance == null) {
                    instance = new MyCarOperDb();
                }
            }
        }
        return instance;
    }

    public boolean isExistMyCar(){

        MyCar myCar;
        boolean isExist=false;

        try {
            // A query error leaves isExist false, the same result as when no car is stored.
            myCar=DbUtilDao.getDb().findFirst(Selector.from(MyCar.class).where("selfId","=",SettingUtil.getInstance().getUserId()));
            if(myCar!=null){
                isExist=true;
            }else {
                isExist=false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return isExist;
    }
    public MyCar findMyCar() {

        MyCar myCar = null;
        long selfId = SettingUtil.getInstance().getUserId();
        try {
            // Returns null both when no car is stored for this user and when the query fails.
            myCar = DbUtilDao.getDb().findFirst(Selector.from(MyCar.class).where("selfId", "=", selfId));

        }catch (DbException e) {
            e.printStackTrace();
        }
        return  myCar;
    }

    public void saveOrUpdateMyCar(MyCar myCar){

        // A null car is ignored.
        if(myCar==null){
            return;
        }
        MyCar oldmyCar=null;
        long selfId=SettingUtil.getInstance().getUserId();
        try {
            oldmyCar = DbUtilDao.getDb().findFirst(Selector.from(MyCar.class).where("selfId", "=", selfId));
            if(oldmyCar!=null){
            	
            	// Copying the stored id ties the argument to the existing row, while the update
            	// itself matches on selfId.
            	myCar.setId(oldmyCar.getId());
                DbUtilDao.getDb().update(myCar, WhereBuilder.b("selfId", "=", selfId));
            }else{
                // Inserted as passed, with selfId not set here, so it must already hold the
                // current user id for later lookups to find it.
                DbUtilDao.getDb().save(myCar);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }
}
