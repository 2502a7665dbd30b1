/*
 * Opens record.db lazily on the first getDb() call, at schema version 1 with transactions allowed,
 * and reuses that DbUtils object afterwards.
 */
package com.common.db;

import com.common.CommonApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 记录相关的数据库
 */

public class RecordDbUtilDao {
    private static DbUtils db;

    private static final int RELEASE_DB_VERSION = 1;

    public static DbUtils getDb() throws DbException {
        if (db == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(CommonApplication.mContext);
            config.setDbUpgradeListener(dbUpgradeListener);
            config.setDbName("record.db");
            config.setDbVersion(RELEASE_DB_VERSION);
            db = DbUtils.create(config);
            db.configAllowTransaction(true);
        }
        return db;
    }

    /**
     * 数据库升级监听器
     */
    private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int i, int i1) {
        }
    };
}
