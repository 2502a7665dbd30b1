/*
 * Lazily opens the login module's xUtils database: login.db at version 1 in LoginContract.DB_PATH,
 * with LoginContract.DB_PWD set as its password. It caches the DbManager in a static field, so
 * every caller shares one manager.
 */
package com.login.db;

import com.login.LoginContract;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LoginDbUtilDao {
    private static DbManager db;

    /**
     * The body is empty, so raising the version number runs no schema change here.
     */
    private static DbManager.DbUpgradeListener dbUpgradeListener = new DbManager.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

        }
    };

    public static DbManager getDb() throws DbException {
        // The config is built only on the first call, and later calls return the cached manager.
        if (db == null) {
            DbManager.DaoConfig config = new DbManager.DaoConfig();
            config.setDbUpgradeListener(dbUpgradeListener);
            config.setAllowTransaction(true);
            config.setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(final DbManager db) {

                }
            });
            config.setDbDir(new File(LoginContract.DB_PATH));
            config.setDbName("login.db");
            config.setDbVersion(1);
            config.setPwd(LoginContract.DB_PWD);
            db = x.getDb(config);
        }
      return db;
    }
}
