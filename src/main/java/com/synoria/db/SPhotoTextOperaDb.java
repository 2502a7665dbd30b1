/*
 * Reads and writes SPhotoTextBean rows in the database through the DbUtils handle that
 * DbUtilDao.getDb supplies. Each operation catches DbException, prints it and carries on, so
 * lookups return null on failure and writes fail without telling the caller. getById and getLast
 * are static; the other operations need the lazily created singleton from getInstance.
 */
package com.synoria.db;

import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.utils.Debuglog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SPhotoTextOperaDb {

    /**
     * Created on first use by getInstance. The constructor is private, so getInstance is the only
     * way to get an instance.
     */
    private static SPhotoTextOperaDb instance = null;

    private SPhotoTextOperaDb() {
    }

    /**
     * Checks once without a lock and then again inside syncInit, so concurrent first calls create
     * only one instance.
     */
    public static SPhotoTextOperaDb getInstance() {
        if (null == instance) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (null == instance) {
            instance = new SPhotoTextOperaDb();
        }
    }


    /**
     * Returns null if no row has this id or if the query fails.
     */
    public static SPhotoTextBean getById(int id) {
        SPhotoTextBean bean = null;
        try {
            bean = DbUtilDao.getDb().findById(SPhotoTextBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Returns the first row whose m_StrTime equals the given bean's, or null. The bean passed in
     * must not be null, because its field is read before the query.
     */
    public static SPhotoTextBean getLast(SPhotoTextBean bean) {
        SPhotoTextBean bean1 = null;
        try {
            bean1 = DbUtilDao.getDb().findFirst(Selector.from(SPhotoTextBean.class).where("m_StrTime", "=", bean.m_StrTime));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean1;
    }

    public List<SPhotoTextBean> getAll() {
        List<SPhotoTextBean> list = null;
        try {
            list = DbUtilDao.getDb().findAll(Selector.from(SPhotoTextBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void insert(SPhotoTextBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete(SPhotoTextBean bean) {
        try {
            DbUtilDao.getDb().delete(bean);
            // The log line is written only after the delete returns without a DbException.
            Debuglog.d("!!", "Offline delete the bean-->" + bean.sTitle);
        } catch (DbException e) {
            e.printStackTrace();
            Debuglog.d("!!", "Delete the bean error-->" + e.toString());
        }
    }

    public void update(SPhotoTextBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据PoiId和用户Id请求数据
     */
    public List<SPhotoTextBean> getPhotoTextById(long poiId, long userId) {
        List<SPhotoTextBean> ret = null;
        try {
            DbUtils dbUtils = DbUtilDao.getDb();
            // Both conditions must match: the POI id and the user id.
            ret = dbUtils.findAll(Selector.from(SPhotoTextBean.class).where("nPoiId", "=", poiId)
                    .and("m_nUserId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }



    /**
     * 根据Id删除记录
     */
    public void deletePhotoById(int id) {
        // Deletes by primary key alone, with no need to load the row first.
        try {
            DbUtils db = DbUtilDao.getDb();
            db.deleteById(SPhotoTextBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
