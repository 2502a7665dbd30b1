/*
 * Stores, lists and deletes BatchAddStaticRecordBean rows in the record database from
 * RecordDbUtilDao.getDb(), through one lazily created shared instance. Each DbException is printed
 * and swallowed, so no method throws: a failed save or delete simply does nothing, and the listing
 * still yields a list.
 */
package com.common.db;

import com.common.beans.BatchAddStaticRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量添加静岛记录
 */

public class BatchAddStaticRecordOperDb {

    public static BatchAddStaticRecordOperDb instance = null;

    private BatchAddStaticRecordOperDb() {
    }

    /**
     * 单例方法
     *
     * @return
     */
    public static BatchAddStaticRecordOperDb getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (BatchAddStaticRecordOperDb.class) {
                if (instance == null) {
                    instance = new BatchAddStaticRecordOperDb();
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
    public void saveBatchAddStaticRecordBean(BatchAddStaticRecordBean bean) {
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
    public List<BatchAddStaticRecordBean> getAllBatchAddStaticRecordBean() {
        // Never returns null: a null query result and a DbException both end in a new empty
        // ArrayList, so callers can iterate without checking.
        List<BatchAddStaticRecordBean> recordBeans = null;
        try {
            recordBeans = RecordDbUtilDao.getDb().findAll(Selector.from(BatchAddStaticRecordBean.class));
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
    public void deleteAllBatchAddStaticRecordBean(List<BatchAddStaticRecordBean> recordBeans) {
        try {
            RecordDbUtilDao.getDb().deleteAll(recordBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
