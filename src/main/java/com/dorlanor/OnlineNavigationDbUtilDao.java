package com.dorlanor;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * The online navigation data database (OnlineMapContract.NAVIGATION_DB_PATH).
 */
public class OnlineNavigationDbUtilDao {
    private static DbUtils db;

    /**
     * Created on the first call and the same instance reused afterwards, with transactions
     * enabled.
     */
    public static synchronized DbUtils getDb(Context context) throws DbException {
        if (db == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(context.getApplicationContext());
            config.setDbName(OnlineMapContract.NAVIGATION_DB_PATH);
            config.setDbVersion(OnlineMapContract.NAVIGATION_DB_VERSION);
            db = DbUtils.create(config);
            db.configAllowTransaction(true);
        }
        return db;
    }
}
