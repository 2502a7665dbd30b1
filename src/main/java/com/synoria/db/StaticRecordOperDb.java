/*
 * Singleton that saves, deletes and looks up StaticRecordBean rows in the shared database from
 * DbUtilDao.getDb(). Each call prints and swallows any DbException. On failure the time lookup
 * returns null and the full listing returns an empty list.
 */
package com.synoria.db;

import com.synoria.map.bean.StaticRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:记录数数据库操作类
 */
public class StaticRecordOperDb {

    private StaticRecordOperDb (){
    }

    private static StaticRecordOperDb instance = null;
    /**
     * Builds the single instance lazily and returns it on every later call.
     */
    public static StaticRecordOperDb getInstance() {
        if (instance == null) {
            synchronized (StaticRecordOperDb.class) {
                if (instance == null) {
                    instance = new StaticRecordOperDb();
                }
            }
        }
        return instance;
    }

    /**
     * 插入实体类
     * @param bean
     */
    public void insert(StaticRecordBean bean){
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除实体类
     * @param id
     */
    public void deleteById(int id) {
        try {
            DbUtilDao.getDb().deleteById(StaticRecordBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据时间获取实体类
     * @param time
     * @return
     */
    public StaticRecordBean getRecordByTime(long time){
        try {
            // Matches the time column by exact equality, so only a record saved with this very
            // long value is found. If several records share it, the first one found is returned.
            return DbUtilDao.getDb().findFirst(Selector.from(StaticRecordBean.class).where("time", "=", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有的实体类
     * @return
     */
    public List<StaticRecordBean> getAllRecords(){
        try {
            return DbUtilDao.getDb().findAll(StaticRecordBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
