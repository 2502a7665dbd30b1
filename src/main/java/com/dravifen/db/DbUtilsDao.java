/*
 * Lazily builds one shared DbUtils for customer_service.db at version 1, with transactions
 * enabled, and hands it to every caller.
 */
package com.dravifen.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbUtilsDao {
    private static DbUtils db;
    /**
     * The upgrade callback does nothing, so raising the version would leave existing tables
     * unchanged.
     */
    private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        }
    };

	public static DbUtils getDb(Context context) throws DbException {
		
		if(db ==  null){
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
			config.setDbUpgradeListener(dbUpgradeListener);
			config.setDbName("customer_service.db");
			config.setDbVersion(1);
			db = DbUtils.create(config);
			db.configAllowTransaction(true);
		}
		return db;
	}
}
