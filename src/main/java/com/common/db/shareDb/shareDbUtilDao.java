/*
 * Lazily builds and caches one DbUtils for share.db at version 1, with transactions allowed and an
 * upgrade listener that does nothing.
 */
package com.common.db.shareDb;

import com.common.CommonApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class shareDbUtilDao {
	private static DbUtils db;

	/**
	 * 升级数据库 Listener
	 */
	private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {

		@Override
		public void onUpgrade(DbUtils utils, int oldVersion, int newVersion) {

		}

	};

	public static DbUtils getDb() throws DbException {
		// Config is applied once; later calls return the cached instance.
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(CommonApplication.mContext);
			config.setDbUpgradeListener(dbUpgradeListener);
			// The full file path is passed as the database name.
			config.setDbName(shareContract.DB_PATH);
			config.setDbVersion(1);
			db = DbUtils.create(config);
			db.configAllowTransaction(true);


		}

		return db;
	}

}
