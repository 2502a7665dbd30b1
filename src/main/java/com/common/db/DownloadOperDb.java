/*
 * Reads and writes download bookkeeping in the mapdown database from CommonDbUtilDao. It handles
 * NewMapDownBean rows, chosen by the numeric codes in downType, tripDownType and naviDownType, and
 * CommonDownloadInfoSaveBean rows keyed by cityId for resumable downloads. getInstance() gives a
 * shared object, but several methods are static and work without it. Most methods print and
 * swallow DbException and fall back to null, an empty list, an empty bean or false, so callers
 * handle those results instead of exceptions.
 */
package com.common.db;

import android.util.Log;

import com.common.beans.CommonDownloadInfoSaveBean;
import com.common.beans.NewMapDownBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DownloadOperDb {

    private static DownloadOperDb instance = null;

    private DownloadOperDb() {

    }


    /**
     * 获取单例
     *
     * @return
     */
    public static DownloadOperDb getInstance() {
        // The unlocked check avoids synchronizing once the instance exists. syncInit repeats the
        // check under the class lock before creating it.
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * 同步初始化对象实例
     */
    private synchronized static void syncInit() {
        if (instance == null) {
            instance = new DownloadOperDb();
        }
    }

    /**
     * 获取处于更新状态(16、19、17、5)的地图
     *
     * @return
     */
    public List<NewMapDownBean> findAllUpdateMapDowning() {
        List<NewMapDownBean> bs = null;
        try {
            // Matches downType 16, 19, 17 or 5, and returns null, not an empty list, when the
            // query throws.
            bs = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "16").or("downType", "=", "19").or("downType", "=", "17").or("downType", "=", "5"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bs;
    }

    public List<NewMapDownBean> findAllUpdateMapPause() {
        List<NewMapDownBean> newMapDownBeans = null;
        try {
            // Matches downType 17 or 5 only, a subset of findAllUpdateMapDowning's codes, and
            // gives null on failure.
            newMapDownBeans = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "17").or("downType", "=", "5"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return newMapDownBeans;
    }

    public List<NewMapDownBean> findAllUpdateWithOperationPause() {
        List<NewMapDownBean> newMapDownBeans = null;
        try {
            // Narrows further to downType 17 alone.
            newMapDownBeans = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "17"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return newMapDownBeans;
    }

    /**
     * 获取第一条正在下载的地图
     */
    public NewMapDownBean findFirstMapDowning() {
        NewMapDownBean bs = null;
        try {
            // Gives one row with downType 1 or 16, or null when none matches or the query throws.
            bs = CommonDbUtilDao.getDb().findFirst(Selector.from(NewMapDownBean.class).where("downType", "=", "1").or("downType", "=", "16"));
            if (bs != null) {
                return bs;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * 获取所有正在下载和暂停和操作排队中地图
     *
     * @return
     */
    public List<NewMapDownBean> findAllDowning() {
        try {
            // Codes 1, 7, 8, 2 and 3. A null result and a failure both reach the final return
            // null, so callers must check for null.
            List<NewMapDownBean> bs = CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "1")
                    .or("downType", "=", "7")
                    .or("downType", "=", "8")
                    .or("downType", "=", "2")
                    .or("downType", "=", "3"));
            if (bs != null) {
                return bs;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得所有的排队等待任务
     *
     * @return
     */
    public List<NewMapDownBean> findAllWaitinigDownMap() {
        List<NewMapDownBean> bs = null;
        try {
            // Codes 3 or 19, and null on failure.
            bs = CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "3").or("downType", "=", "19"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bs;
    }


    /**
     * 获取符合下载状态条件的地图id列表(去重)
     *
     * @return
     */
    public List<Integer> findAllDownMap() {
        // Gathers mapDownId values from three queries into one list, then removes repeats, since
        // one row can match more than one query.
        List<Integer> downIds = new ArrayList<>();
        try {

            // Main-state query: downType 4, 19, 17, 5 or 16.
            List<NewMapDownBean> bs = CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "4")
                    .or("downType", "=", "19")
                    .or("downType", "=", "17")
                    .or("downType", "=", "5")     //暂停下载
                    .or("downType", "=", "16"));

            if (bs != null) {
                for (int i = 0; i < bs.size(); i++) {
                    downIds.add(bs.get(i).getMapDownId());
                }
            }
            // SQL binds AND tighter than OR, so this selects (mapDownId != 9999 AND tripDownType =
            // 16) OR tripDownType = 17. A row with tripDownType 17 is therefore included whatever
            // its mapDownId.
            bs = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class)
                    .where("mapDownId", "!=", 9999)
                    .and("tripDownType", "=", "16")
                    .or("tripDownType", "=", "17"));
            //下载下游部分路书和更新路书
            if (bs != null) {
                for (int i = 0; i < bs.size(); i++) {
                    downIds.add(bs.get(i).getMapDownId());
                }
            }

            // Same grouping: (naviDownType = 16 AND mapDownId != 9999) OR naviDownType = 17.
            bs = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class).where("naviDownType", "=", "16").and
                    ("mapDownId", "!=", "9999").or("naviDownType", "=", "17"));
            if (bs != null) {
                for (int i = 0; i < bs.size(); i++) {
                    downIds.add(bs.get(i).getMapDownId());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If a later query throws, the ids collected before it are still deduplicated and
        // returned.
        return removeDuplicate(downIds);
    }

    // 去重方法
    public static List removeDuplicate(List list) {
        // Removes later repeats in place, keeps each value at its first position and returns the
        // same list. For [3,5,3,7,5], pass i=0 removes the 3 at index 2, giving [3,5,7,5], and
        // pass i=1 removes the last 5, giving [3,5,7]. Scanning j downward means a removal shifts
        // only indexes already checked. An empty or one-element list skips the loop.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * 获取正在下载和排队等待的地图
     *
     * @return
     */
    public List<NewMapDownBean> findAllMap() {
        try {
            // Codes 1, 3, 16 or 19. The empty list below is returned only when the query throws;
            // otherwise the query's own result comes back.
            return CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "1").or("downType", "=", "3").or("downType", "=", "16")
                    .or("downType", "=", "19"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NewMapDownBean>();
    }

    public List<NewMapDownBean> findALLDownMap() {
        try {
            // Every row whose mapDownId is not 0, whatever its state.
            return CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("mapDownId", "!=", "0"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NewMapDownBean>();
    }

    /**
     * 获取所有下载了一半的地图 包括暂停列表
     *
     * @return
     */
    public List<NewMapDownBean> findNotFinishMap() {
        try {
            // Codes 2, 8 or 7.
            return CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "2").or("downType", "=", "8").or("downType", "=", "7"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NewMapDownBean>();
    }

    public List<NewMapDownBean> findNotFinishMapWithoutOperationPause() {
        try {
            // Same as findNotFinishMap without code 2.
            return CommonDbUtilDao.
                    getDb().findAll(Selector.from(NewMapDownBean.class).where("downType", "=", "8").or("downType", "=", "7"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NewMapDownBean>();
    }

    /**
     * 保存一个对象
     *
     * @param downBean
     */
    public void saveDownMap(NewMapDownBean downBean) {
        try {
            // Inserts only when no row has this mapDownId yet and the id is not 0. Because
            // findFirstBeanById returns a fresh bean when its lookup throws, a failed lookup also
            // skips the insert.
            if (findFirstBeanById(downBean.getMapDownId()) == null) {
                if (downBean.getMapDownId() != 0) {
                    CommonDbUtilDao.getDb().save(downBean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这个地图更新
     *
     * @param downBean
     */
    public static void updateDownloadMap(NewMapDownBean downBean) {
        Log.i("updateDownloadMap", downBean.getMapDownId() + " mapdownId " + downBean.getDownType() + " naviType " + downBean.getNaviDownType() + " tripType " + downBean.getTripDownType());
        try {
            // Writes the bean's fields into the rows whose mapDownId matches, rather than matching
            // on the primary key id.
            CommonDbUtilDao.getDb().update(downBean, WhereBuilder.b("mapDownId", "=", downBean.getMapDownId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过唯一id获取新图的下载信息
     *
     * @param mapDownId
     * @return
     */
    public static NewMapDownBean findFirstBeanById(int mapDownId) {
        try {
            // Returns the query's result, which is null when no row matches. Only a DbException
            // produces the non-null empty bean below.
            return CommonDbUtilDao.getDb().findFirst(Selector.from(NewMapDownBean.class).where("mapDownId", "=", mapDownId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new NewMapDownBean();
    }

    /**
     * 获得所有暂停下载的地图信息包括更新
     *
     * @return
     */
    public static List<NewMapDownBean> allDownPausedMapDown() {
        List<NewMapDownBean> downBeans = new ArrayList<>();
        // Union of the codes 7, 8 and 2 from findNotFinishMap and 17 and 5 from
        // findAllUpdateMapPause. The prepared empty list is kept only if the query throws.
        try {
            //7为暂停下载
            downBeans = CommonDbUtilDao.getDb().findAll(Selector.from(NewMapDownBean.class)
                    .where("downType", "=", "7").or("downType", "=", "8").or("downType", "=", "2")
                    .or("downType", "=", "17").or("downType", "=", "5"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downBeans;
    }

    /**
     * 删除某个地图下载
     *
     * @param mapDownId
     */
    public static void deleteMapDown(int mapDownId) {
        try {
            // Turns mapDownId into the row's primary key id first, because deleteById works on
            // that key.
            NewMapDownBean downBean = findFirstBeanById(mapDownId);
            if (downBean != null) {
                int id = downBean.getId();
                CommonDbUtilDao.getDb().deleteById(NewMapDownBean.class, id);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出保存在数据库的所有下载信息
     *
     * @return
     */
    public List<CommonDownloadInfoSaveBean> getDownloadData() {
        List<CommonDownloadInfoSaveBean> datas = new ArrayList<>();
        try {
            // findAll over the whole table with no selector. The empty list is kept when the query
            // fails.
            datas = CommonDbUtilDao.getDb().findAll(CommonDownloadInfoSaveBean.class);
            if (datas != null) {
                return datas;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 删除某个下载信息
     *
     * @param key
     */
    public void deleteDownloadData(int key) {
        try {
            DbUtils db = CommonDbUtilDao.getDb();
            // Reads only the first row whose cityId equals the key, compared as a string, and
            // deletes it by its id column. Any further rows with that cityId stay.
            DbModel model = db
                    .findDbModelFirst(DbModelSelector.from(
                            CommonDownloadInfoSaveBean.class).where("cityId", "=", "" + key));
            if (model != null) {
                db.deleteById(CommonDownloadInfoSaveBean.class, model.getInt("id"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up CommonDownloadInfoSaveBean rows by cityId; the callers below pass a cityId as the key.
     */
    public synchronized boolean isDownloadInfoExist(int key) {
        boolean exist = false;
        try {
            CommonDownloadInfoSaveBean downBean = CommonDbUtilDao.getDb().findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=", "" + key));

            if (downBean != null) {
                exist = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * 添加某个城市到数据库进行断点续传下载地图
     *
     * @param saveBean
     * @return
     */
    public boolean saveDownloadData(CommonDownloadInfoSaveBean saveBean) {
        boolean isSaved = false;
        // Check, then insert: a cityId already present blocks the save. True means a new row was
        // written; false means the row existed or the insert failed.
        boolean isExist = isDownloadInfoExist(saveBean.getCityId());
        if (!isExist) {
            try {
                CommonDbUtilDao.getDb().save(saveBean);
                isSaved = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return isSaved;
    }

    public boolean updateDownloadSize(int cityId, long readSize, long totalSize) {
        // Checks that the row exists, then fetches the same first row again, sets completeSize and
        // totalSize, and writes the bean back with update. The result is false on every path.
        boolean isExist = isDownloadInfoExist(cityId);
        if (isExist) {
            try {
                CommonDownloadInfoSaveBean saveBean = CommonDbUtilDao.getDb().findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=",
                        cityId + ""));
                if (saveBean != null) {
                    saveBean.setCompleteSize(readSize);
                    saveBean.setTotalSize(totalSize);
                    CommonDbUtilDao.getDb().update(saveBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean changeDownloadState(int cityId, int state) {

        // Same read-modify-write steps as updateDownloadSize, changing only downloadState. The
        // result is false on every path.
        boolean isExist = isDownloadInfoExist(cityId);
        if (isExist) {
            try {
                CommonDownloadInfoSaveBean saveBean = CommonDbUtilDao.getDb().findFirst(Selector.from(CommonDownloadInfoSaveBean.class).where("cityId", "=",
                        cityId + ""));
                if (saveBean != null) {
                    saveBean.setDownloadState(state);
                    CommonDbUtilDao.getDb().update(saveBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
