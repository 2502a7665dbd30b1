/*
 * Carries out the same tile and version-info operations as OnlineMapOperDb against the navigation
 * database handle from OnlineNavigationDbUtilDao.getDb, with no landmark support. Failures are
 * caught and printed, giving null, false or nothing, except in deleteAllTableData, which throws
 * DbException. Tile writes reuse the id of the row with the same indexName, and the version-info
 * table is read and written through its first row only.
 */
package com.dorlanor;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dorlanor.tablebean.OnlineMapViersionInfo;
import com.dorlanor.tablebean.OnlinemapData;

public class OnlineNavigationOperDb {
    private static OnlineNavigationOperDb instance;

    private OnlineNavigationOperDb() {
    }

    /**
     * Created on first call and then shared; its synchronized methods lock on this instance.
     */
    public static OnlineNavigationOperDb getInstance() {
        if (instance == null) {
            synchronized (OnlineNavigationOperDb.class) {
                if (instance == null) {
                    instance = new OnlineNavigationOperDb();
                }
            }
        }
        return instance;
    }

    /**
     * 查询地图
     */
    public OnlinemapData findOnlinemap(Context mContext, String indexName) {
        try {
            // First row with this indexName, or null when absent or on a query error.
            OnlinemapData mapData = OnlineNavigationDbUtilDao.getDb(mContext).findFirst(Selector.from(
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
    public OnlinemapData findOnlinemap(Context mContext, int x, int y, int z) {
        try {
            // First row matching x, y and z together, or null.
            OnlinemapData mapData = OnlineNavigationDbUtilDao.getDb(mContext).findFirst(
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
    public boolean cleanMapData(Context mContext) {
        // Clears tiles, then version info; if the second delete throws, the tiles are already gone
        // and false is returned.
        try {
            // 删除OnlinemapData表
            OnlineNavigationDbUtilDao.getDb(mContext).deleteAll(OnlinemapData.class);
            OnlineNavigationDbUtilDao.getDb(mContext).deleteAll(OnlineMapViersionInfo.class);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询存不存在地图数据
     */
    public OnlinemapData isExistMapData(Context mContext) {
        try {
            // Returns any tile row with v above 0, or null.
            return OnlineNavigationDbUtilDao.getDb(mContext).findFirst(Selector.from(OnlinemapData.class).where("v", ">", 0));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改更新
     */
    public synchronized void modifyUpdateVersion(Context mContext, OnlinemapData mapData) {
        try {
            WhereBuilder builder = WhereBuilder.b("indexName", "=", mapData.getIndexName());
            // No column list is given, so all columns of the rows matching indexName take
            // mapData's values, not just updateVersion as in OnlineMapOperDb.
            OnlineNavigationDbUtilDao.getDb(mContext).update(mapData, builder);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地图信息
     */
    public synchronized void saveOrUpdate(Context mContext, OnlinemapData mapData) {
        try {
            // Copying the matching row's id makes saveOrUpdate replace that row instead of adding
            // a second one with the same indexName.
            OnlinemapData data = OnlineNavigationDbUtilDao.getDb(mContext).findFirst(Selector.from(OnlinemapData.class).where("indexName", "=", mapData.getIndexName()));
            if (data != null) {
                mapData.setId(data.getId());
            }
            OnlineNavigationDbUtilDao.getDb(mContext).saveOrUpdate(mapData);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最后一次更新版本号
     */
    public OnlineMapViersionInfo getLastUpdateVirsion(Context mContext) {
        try {
            // First version-info row, or null when there is none or the query fails.
            return OnlineNavigationDbUtilDao.getDb(mContext).findFirst(OnlineMapViersionInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存更新版本号
     */
    public synchronized void saveOrUpdateUpdateVersionInfo(Context mContext, int updateVersion) {
        try {
            // 先取出第一个
            OnlineMapViersionInfo mMapViersionInfo = OnlineNavigationDbUtilDao.getDb(mContext).findFirst(OnlineMapViersionInfo.class);
            OnlineMapViersionInfo info = new OnlineMapViersionInfo();
            info.setUpdateVersion(updateVersion);
            // An existing row gets only updateVersion changed, so its format flag stays; an empty
            // table gets a new row.
            if (mMapViersionInfo != null) {
                info.setId(mMapViersionInfo.getId());
                OnlineNavigationDbUtilDao.getDb(mContext).update(info, "updateVersion");
            } else {
                OnlineNavigationDbUtilDao.getDb(mContext).save(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新地图格式改变标志
     */
    public void saveOrUpdateChangFlag(Context mContext, int flag) {
        try {
            // 先取出第一个
            OnlineMapViersionInfo mMapViersionInfo = OnlineNavigationDbUtilDao.getDb(mContext).findFirst(OnlineMapViersionInfo.class);
            OnlineMapViersionInfo info = new OnlineMapViersionInfo();
            info.setMapFormateChangeFlag(flag);
            // An existing row gets only mapFormateChangeFlag changed, keeping its updateVersion;
            // otherwise a new row holds the flag.
            if (mMapViersionInfo != null) {
                info.setId(mMapViersionInfo.getId());
                OnlineNavigationDbUtilDao.getDb(mContext).update(info, "mapFormateChangeFlag");
            } else {
                OnlineNavigationDbUtilDao.getDb(mContext).save(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void clearOnlineData(Context mContext) {
    }

    public void deleteAllTableData(Context mContext) throws DbException {
        // Only tile rows are removed; version info stays, and a DbException reaches the caller.
        OnlineNavigationDbUtilDao.getDb(mContext).deleteAll(OnlinemapData.class);
    }

}
