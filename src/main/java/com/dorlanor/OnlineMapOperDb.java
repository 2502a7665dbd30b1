/*
 * Reads and writes map tile rows, landmark rows and a version-info record in the online map
 * database through the xUtils DbUtils handle from OnlineMapDbUtilDao.getDb. Most methods catch
 * DbException, print it and return null, false or nothing, so callers see a failure only as a
 * missing result; deleteAllTableData throws instead. Writes first look up an existing record by
 * its key, indexName for tiles or version, adminId and objName for landmarks, and copy its id so
 * saveOrUpdate updates that row. The version-info table is used as a single row: readers and
 * writers take its first row.
 */
package com.dorlanor;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dorlanor.tablebean.Landmark;
import com.dorlanor.tablebean.OnlineMapViersionInfo;
import com.dorlanor.tablebean.OnlinemapData;

public class OnlineMapOperDb {
    private static OnlineMapOperDb instance;

    private OnlineMapOperDb() {
    }

    /**
     * Created on first call and then shared; the synchronized methods below lock on this instance,
     * so their writes run one at a time.
     */
    public static OnlineMapOperDb getInstance() {
        if (instance == null) {
            synchronized (OnlineMapOperDb.class) {
                if (instance == null) {
                    instance = new OnlineMapOperDb();
                }
            }
        }
        return instance;
    }

    /**
     * 查询地图
     */
    public OnlinemapData findOnlinemap(Context context, String indexName) {
        try {
            // Returns the first row whose indexName matches, or null when none matches or the
            // query fails.
            OnlinemapData mapData = OnlineMapDbUtilDao.getDb(context).findFirst(Selector.from(
                    OnlinemapData.class).where("indexName", "=", indexName));
            return mapData;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询地图根据x,y,z值
     */
    public OnlinemapData findOnlinemap(Context context, int x, int y, int z) {
        try {
            // Matches x, y and z together; returns the first such row or null.
            OnlinemapData mapData = OnlineMapDbUtilDao.getDb(context).findFirst(
                    Selector.from(OnlinemapData.class).where("x", "=", x).and("y", "=", y).and("z", "=",
                            z));
            return mapData;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除在线地图
     */
    public boolean cleanMapData(Context context) {
        // Both tables are cleared; if the second delete throws, the tile rows are already gone
        // while version info remains, and false is returned.
        try {
            // 删除OnlinemapData表
            OnlineMapDbUtilDao.getDb(context).deleteAll(OnlinemapData.class);
            // 删除OnlineMapViersionInfo表
            OnlineMapDbUtilDao.getDb(context).deleteAll(OnlineMapViersionInfo.class);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 清除在线地图某个级别的地图数据
     */
    public boolean cleanLevelMapData(Context context, int version) {
        // Removes only the tile rows whose v column equals version, but clears the whole
        // version-info table, so the stored update version and format flag are lost for every
        // level.
        try {
            // 删除OnlinemapData表
            OnlineMapDbUtilDao.getDb(context).delete(OnlinemapData.class, WhereBuilder.b("v", "=", version));
            // 删除OnlineMapViersionInfo表
            OnlineMapDbUtilDao.getDb(context).deleteAll(OnlineMapViersionInfo.class);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询存不存在地图数据
     */
    public OnlinemapData isExistMapData(Context context) {
        try {
            // Any tile row with v above 0 counts; that row is returned, or null when none exists
            // or the query fails.
            return OnlineMapDbUtilDao.getDb(context).findFirst(Selector.from(OnlinemapData.class).where("v", ">", 0));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改更新
     */
    public synchronized void modifyUpdateVersion(Context context, OnlinemapData mapData) {
        try {
            WhereBuilder builder = WhereBuilder.b("indexName", "=", mapData.getIndexName());
            // Writes only the updateVersion column of the rows matching mapData's indexName; the
            // other fields of mapData are not stored, and no row is created when none matches.
            OnlineMapDbUtilDao.getDb(context).update(mapData, builder, "updateVersion");

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地图信息
     */
    public synchronized void saveOrUpdate(Context context, OnlinemapData mapData) {

        try {
            // The table is created first so the lookup below does not fail on a fresh database.
            OnlineMapDbUtilDao.getDb(context).createTableIfNotExist(OnlinemapData.class);
            OnlinemapData data = (OnlinemapData) OnlineMapDbUtilDao.getDb(context).findFirst(Selector.from(OnlinemapData.class).where("indexName", "=", mapData.getIndexName()));
            // Copying the id of the row with the same indexName makes saveOrUpdate overwrite it;
            // without this, a second row with that indexName would be added.
            if (data != null) {
                mapData.setId(data.getId());
            }
            OnlineMapDbUtilDao.getDb(context).saveOrUpdate(mapData);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询最后一次更新版本号
     */
    public OnlineMapViersionInfo getLastUpdateVirsion(Context context) {
        try {
            // Returns the first version-info row, or null when the table is empty or the query
            // fails.
            return OnlineMapDbUtilDao.getDb(context).findFirst(OnlineMapViersionInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 保存更新版本号
     */
    public synchronized void saveOrUpdateUpdateVersionInfo(Context context, int updateVersion) {
        try {
            OnlineMapDbUtilDao.getDb(context).createTableIfNotExist(OnlineMapViersionInfo.class);
            // 先取出第一个
            OnlineMapViersionInfo mMapViersionInfo = OnlineMapDbUtilDao.getDb(context).findFirst(OnlineMapViersionInfo.class);
            OnlineMapViersionInfo info = new OnlineMapViersionInfo();
            info.setUpdateVersion(updateVersion);
            // When a row exists, only its updateVersion column is updated, so a stored format flag
            // is kept; otherwise a new row is saved holding updateVersion and whatever values a
            // new OnlineMapViersionInfo has for its other fields.
            if (mMapViersionInfo != null) {
                info.setId(mMapViersionInfo.getId());
                OnlineMapDbUtilDao.getDb(context).update(info, "updateVersion");
            } else {
                OnlineMapDbUtilDao.getDb(context).save(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新地图格式改变标志
     */
    public void saveOrUpdateChangFlag(Context context, int flag) {
        try {
            // 先取出第一个
            OnlineMapViersionInfo mMapViersionInfo = OnlineMapDbUtilDao.getDb(context).findFirst(OnlineMapViersionInfo.class);
            OnlineMapViersionInfo info = new OnlineMapViersionInfo();
            info.setMapFormateChangeFlag(flag);
            // An existing first row gets only mapFormateChangeFlag updated, keeping its
            // updateVersion, while an empty table gets a new row.
            if (mMapViersionInfo != null) {
                info.setId(mMapViersionInfo.getId());
                OnlineMapDbUtilDao.getDb(context).update(info, "mapFormateChangeFlag");
            } else {
                OnlineMapDbUtilDao.getDb(context).save(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据主键查询Landmark
     */
    public Landmark findLandmark(Context mcontext, int version, int adminId, String objName) {
        try {
            // Landmarks are keyed by version, adminId and objName together; the first match is
            // returned, or null.
            return (Landmark) OnlineMapDbUtilDao.getDb(mcontext).findFirst(Selector.from(Landmark.class).where("version", "=", version).and("adminId", "=", adminId).and("objName", "=", objName));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除Landmark
     */
    public void deleteLandmark(Context mcontext, int version, int adminId, String objName) {

        try {
            // Deletes every row matching the same three-part key.
            OnlineMapDbUtilDao.getDb(mcontext).delete(Landmark.class, WhereBuilder.b("version", "=", version).and("adminId", "=", adminId).and("objName", "=", objName));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地标数据信息
     */
    public void saveOrUpdataLandmark(Context mcontext, Landmark lmdData) {
        try {
            // Reusing the id of the row with the same three-part key makes saveOrUpdate replace
            // that row rather than add another.
            Landmark data = (Landmark) OnlineMapDbUtilDao.getDb(mcontext).findFirst(Selector.from(Landmark.class).where("version", "=", lmdData.getVersion()).and("adminId", "=", lmdData.getAdminId()).and("objName", "=", lmdData.getObjName()));
            if (data != null) {
                lmdData.setId(data.getId());
            }
            OnlineMapDbUtilDao.getDb(mcontext).saveOrUpdate(lmdData);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void clearOnlineData(Context mcontext) {
    }

    public void deleteAllTableData(Context mcontext) throws DbException {
        // Clears tile and landmark rows but keeps version info; a DbException goes to the caller,
        // and one thrown by the first delete leaves the landmarks untouched.
        OnlineMapDbUtilDao.getDb(mcontext).deleteAll(OnlinemapData.class);
        OnlineMapDbUtilDao.getDb(mcontext).deleteAll(Landmark.class);
    }
}
