/*
 * Keeps page debugging records (PageRecordInfo) in the record database from RecordDbUtilDao: it
 * saves one, reads all and deletes a given batch. One shared instance is created on first use, and
 * each DbException is printed and swallowed instead of thrown.
 */
package com.common.db;

import com.common.beans.PageRecordInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面调试db类
 */

public class PageRecordOperDb {

    public static PageRecordOperDb instance = null;

    private PageRecordOperDb() {
    }

    /**
     * 单例方法
     *
     * @return
     */
    public static PageRecordOperDb getInstance() {
        // Locks only while the instance is missing. The second null check inside the lock stops a
        // thread that waited from replacing an instance another thread just built.
        if (instance == null) {
            synchronized (PageRecordOperDb.class) {
                if (instance == null) {
                    instance = new PageRecordOperDb();
                }
            }
        }
        return instance;
    }

    /**
     * 保存一条记录
     *
     * @param bean
     */
    public void savePageRecordBean(PageRecordInfo bean) {
        try {
            RecordDbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的记录
     *
     * @return
     */
    public List<PageRecordInfo> getAllPageRecordBean() {
        // Never returns null: a null query result and a DbException both become an empty
        // ArrayList.
        List<PageRecordInfo> recordBeans = null;
        try {
            recordBeans = RecordDbUtilDao.getDb().findAll(Selector.from(PageRecordInfo.class));
            if (recordBeans != null) {
                return recordBeans;
            } else {
                recordBeans = new ArrayList<>();
            }

        } catch (DbException e) {
            e.printStackTrace();
            recordBeans = new ArrayList<>();
        }
        return recordBeans;
    }

    /**
     * 删除记录
     *
     * @param recordBeans
     */
    public void deleteAllPageRecordBean(List<PageRecordInfo> recordBeans) {
        try {
            RecordDbUtilDao.getDb().deleteAll(recordBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
