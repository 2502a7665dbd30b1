/*
 * Opens the download database mapdown.db under the shared data path, and migrates one table when
 * the stored schema is upgraded from version 2. getDb() builds the DbUtils object on its first
 * call with the upgrade listener, name and version, enables transactions, and reuses it
 * afterwards. The library passes the old and new versions to the listener.
 */
package com.common.db;

import android.database.Cursor;
import android.util.Log;

import com.common.CommonApplication;
import com.common.utils.CommonConstant;
import com.common.utils.tools.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class CommonDbUtilDao {
    private static DbUtils db;
    static String dbName = CommonConstant.getShareDataPath() + "/db/mapdown.db";

    /**
     * Passed to setDbVersion, so a stored database at a lower number reaches onUpgrade with its
     * old number as i.
     */
    private static final int RELEASE_DB_VERSION = 4;//改变数据库结构需要改变的版本号

    public static DbUtils getDb() throws DbException {
        if (db == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(CommonApplication.mContext);
            config.setDbUpgradeListener(dbUpgradeListener);
            config.setDbName(dbName);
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
            Tools.addDebuglog("dbUpgradeListener" + i + "");
            // Only an upgrade starting from version 2 is migrated. Databases at other old versions
            // pass through with no changes here.
            if (i == 2) {
                try {
                    //NewMapDownBean的字段名发生改变,需要人工迁移
                    Class<?> c = Class.forName("com.common.beans.NewMapDownBean");
                    if (db.tableIsExist(c)) {
                        // The table name is the bean's full class name with dots turned into
                        // underscores, giving com_common_beans_NewMapDownBean.
                        String tablename = c.getName().replace(".", "_");
                        Cursor cursor = db.execQuery("select * from " + tablename);
                        if (cursor == null) {
                            return;
                        }
                        String[] oldColumnNames = cursor.getColumnNames();
                        // The cursor is used only for its column names. The clone is edited, so
                        // the old names stay available for the copy step.
                        String[] newColumnNames = oldColumnNames.clone();
                        Log.i("CommonDbUtildao", newColumnNames.length + "oldColumnNames");
                        Log.i("CommonDbUtildao", oldColumnNames.length + "oldColumnNames1");
                        int index = 0;
                        // Renames keep their positions: columns (id, navigationDownType,
                        // navigationTempPathUrl) become (id, naviDownType, naviTempPath) at the
                        // same indexes.
                        for (String oldcolumnName : oldColumnNames) {
                            if (oldcolumnName.equals("navigationDownType")) {
                                newColumnNames[index] = "naviDownType";
                            } else if (oldcolumnName.equals("navigationTempPathUrl")) {
                                newColumnNames[index] = "naviTempPath";
                            }
                            index++;
                        }
                        Log.i("CommonDbUtildao", newColumnNames.length + "oldColumnNames after");
                        Log.i("CommonDbUtildao", oldColumnNames.length + "oldColumnNames1 after");
                        String newTempTableName = tablename + "_temp";
                        //1. 将旧表重命名为临时的表
                        String sql = "ALTER TABLE " + tablename + " RENAME TO " + newTempTableName;
                        db.execNonQuery(sql);
                        //2. 用新的列名创建数据表
                        if (newColumnNames.length < 1) {
                            cursor.close();
                            return;
                        }
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append("create table if not exists " + tablename + "(");
                        // The first column becomes the autoincrement primary key and the others
                        // get no declared type. The last name has no trailing comma, giving for
                        // example create table if not exists T(id integer primary key
                        // autoincrement,naviDownType,naviTempPath).
                        for (int i2 = 0; i2 < newColumnNames.length; i2++) {
                            if (i2 == 0) {
                                strBuffer.append(newColumnNames[i2] + " integer primary key autoincrement,");
                            } else if (i2 == newColumnNames.length - 1) {
                                strBuffer.append(newColumnNames[i2]);

                            } else {
                                strBuffer.append(newColumnNames[i2] + ",");
                            }
                        }
                        strBuffer.append(")");
                        db.execNonQuery(strBuffer.toString());
                        //3. 将旧表中的数据添加到新表中
                        StringBuffer copyDataToNewTable = new StringBuffer();
                        // insert … select copies by position, so listing the old names in their
                        // original order puts each value under its renamed column. The comma test
                        // can use newColumnNames.length because the clone has the same length.
                        copyDataToNewTable.append("insert into " + tablename + " select ");
                        for (int i3 = 0; i3 < oldColumnNames.length; i3++) {
                            if (i3 == newColumnNames.length - 1) {
                                copyDataToNewTable.append(oldColumnNames[i3]);

                            } else {
                                copyDataToNewTable.append(oldColumnNames[i3] + ",");
                            }
                        }
                        copyDataToNewTable.append(" from " + newTempTableName);
                        db.execNonQuery(copyDataToNewTable.toString());
                        //4. 删除临时表
                        db.execNonQuery("drop table " + newTempTableName);
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any failure is printed, added to the debug log and swallowed, so onUpgrade
                    // returns normally whichever step failed.
                    e.printStackTrace();
                    Tools.addDebuglog("dbUpgradeListener" + e.toString());
                }
            }
        }
    };
}
