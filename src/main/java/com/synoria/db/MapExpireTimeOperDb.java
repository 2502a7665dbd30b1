/*
 * Tracks expiry times for offline packages keyed by packageId plus optionType; reads map isInUse
 * true to optionType 0 and false to 1. saveExpireTime extends a period that is still running by
 * the time it has left, and saveOrUpdate merges a given record into the stored row. The type
 * column splits rows: type 1 rows are the ones not yet uploaded, and type 0 rows are the ones
 * clearSyncRecords deletes. Every public method is synchronized on the one singleton, so a lookup
 * and the write that follows it inside a method are never interleaved with another call.
 */
package com.synoria.db;

import com.synoria.map.bean.MapExpireTimeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MapExpireTimeOperDb {

	private MapExpireTimeOperDb() {
    }

    private static MapExpireTimeOperDb instance;

    public static MapExpireTimeOperDb getInstance() {
        if (instance == null) {
            synchronized (MapExpireTimeOperDb.class) {
                if (instance == null) {
                    instance = new MapExpireTimeOperDb();
                }
            }
        }
        return instance;
    }
    
    public synchronized long[] getExpireTimeByCountryId(String offId,boolean isInUse){
        MapExpireTimeBean bean;
        // One-element array whose slot stays 0 when no record matches or the query fails, so 0
        // also means no expiry stored.
        long[] expireTimes=new long[1];
        int optionType=0;
        if(!isInUse){
        	optionType=1;
        }
        try {
            bean=DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class).where("packageId", "=", offId).and("optionType","=", optionType));
            if(bean!=null){
                expireTimes[0]=bean.getExpireTime();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return expireTimes;
    }

    public synchronized void saveExpireTime(String offId,int optionType,long serverTime,long expireTime){
        MapExpireTimeBean bean=null;
        try {
            bean=DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class).where("packageId", "=", offId).and("optionType","=", optionType));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Example: stored expiry 1000, serverTime 400 and new expireTime 2000 give 2000 + (1000 -
        // 400) = 2600, carrying over the unused 600. When serverTime is at or past the stored
        // expiry, the old row is deleted and the same bean, reset below, is written again by
        // saveOrUpdate.
        if(bean!=null){
            long sourceexpireTime=bean.getExpireTime();
            if(serverTime<sourceexpireTime){
            	expireTime+=(sourceexpireTime-serverTime);
            }else {
                try {
                    DbUtilDao.getDb().delete(MapExpireTimeBean.class, WhereBuilder.b("packageId", "=", offId).and("optionType","=", optionType));
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        }else{
            // With no prior record, the new period is stored as given, with no carry-over.
            bean=new MapExpireTimeBean();
        }
        bean.setExpireTime(expireTime);
        bean.setOptionType(optionType);
        bean.setPackageId(offId);

        try {
            DbUtilDao.getDb().saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public synchronized void saveOrUpdate(MapExpireTimeBean expireTimeBean){

        // A null argument is ignored; otherwise the stored row for the same packageId and
        // optionType is updated, or the argument is inserted.
        if(expireTimeBean==null){
            return;
        }
        MapExpireTimeBean bean=null;
        try {
            bean=DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class).where("packageId", "=", expireTimeBean.getPackageId()).and("optionType","=",expireTimeBean.getOptionType()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(bean!=null){
            bean.setDeviceId(expireTimeBean.getDeviceId());
            bean.setOptionType(expireTimeBean.getOptionType());
            bean.setBeginTime(expireTimeBean.getBeginTime());
            bean.setExpireTime(expireTimeBean.getExpireTime());
            bean.setType(expireTimeBean.getType());
            try {
            	// Only the beginTime, expireTime and type columns are written to the stored row.
            	DbUtilDao.getDb().update(bean,"beginTime","expireTime","type");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else{
            try {
                DbUtilDao.getDb().save(expireTimeBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    public synchronized void saveOrUpdateAll(List<MapExpireTimeBean> expireTimeBeans){

        if (expireTimeBeans == null || expireTimeBeans.size()<=0) {
			return;
        }

        for (int i = 0; i < expireTimeBeans.size(); i++) {
            // Each element goes through saveOrUpdate, which repeats the lookup per item; calling a
            // synchronized method from here is allowed because Java monitors are reentrant.
            saveOrUpdate(expireTimeBeans.get(i));
		}
    }

    public synchronized MapExpireTimeBean getRecordByPackageId(String offId,int optionType){

        MapExpireTimeBean bean;
        try {
            // Returns null both when nothing matches and when the query fails.
            bean=DbUtilDao.getDb().findFirst(Selector.from(MapExpireTimeBean.class).where("packageId", "=", offId).and("optionType","=", optionType));
            return bean;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取未上传到服务器的记录
     * @return
     */
    public synchronized List<MapExpireTimeBean> getUnUpdateRecords(){

        try {
            // Null on failure, which callers can tell apart from an empty result.
            return DbUtilDao.getDb().findAll(Selector.from(MapExpireTimeBean.class).where("type", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized void clearSyncRecords(){

        try {
            // Deletes every type 0 row for every package, leaving type 1 rows in place.
            DbUtilDao.getDb().delete(MapExpireTimeBean.class, WhereBuilder.b("type", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

}
