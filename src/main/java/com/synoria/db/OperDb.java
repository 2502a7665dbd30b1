/*
 * Gathers the app's local database reads and writes behind one singleton: each method fetches the
 * shared DbUtils handle from DbUtilDao and issues one or a few xUtils queries for a single bean
 * type. The bean types are POI history, trip records and their details, favorites, GPS data, map
 * and TTS downloads, subway history and common stations, users, and experience messages. Many
 * experience and trip queries are scoped to the logged-in user id, which SettingUtil reads at call
 * time. Each database method catches its own exception and prints it, so callers get a fallback
 * value (false, null, zero or an empty list) or nothing at all. Trip deletion removes detail rows
 * by parentID before the parent record.
 */
package com.synoria.db;

import com.synoria.bean.DownloadInfoSaveBean;
import com.synoria.bean.UserSaveBean;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.map.LanguageActivity;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.PoiHistoryRecordBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OperDb {

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain the object.
     */
    private static OperDb instance;

    private OperDb() {
    }

    /**
     * Checks once without the lock and again inside it, so only the first caller pays for
     * synchronization; the inner return hands back the same object the outer return would.
     */
    public static OperDb getInstance() {
        if (instance == null) {
            synchronized (OperDb.class) {
                if (instance == null) {
                    instance = new OperDb();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * Upsert keyed on nPoitype: if a row with that type exists, every row with that type is
     * overwritten with this bean's values, otherwise a new row is inserted. Saving type 1 twice
     * therefore leaves one type-1 row.
     */
    public void savePoi(PoiHistoryRecordBean poiHistoryRecordBean) {
        try {

            PoiHistoryRecordBean tem = (PoiHistoryRecordBean) DbUtilDao.getDb().findFirst(Selector.from(PoiHistoryRecordBean.class).where("nPoitype", "=",
                    poiHistoryRecordBean.getnPoitype()));
            if (tem != null)
                DbUtilDao.getDb().update(poiHistoryRecordBean, WhereBuilder.b("nPoitype", "=", poiHistoryRecordBean.getnPoitype()));
            else
                DbUtilDao.getDb().save(poiHistoryRecordBean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Batch insert; true when saveAll returns normally and false when it throws.
     */
    public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> historyRecordBeans) {
        boolean ret;
        try {
            DbUtilDao.getDb().saveAll(historyRecordBeans);
            ret = true;
        } catch (DbException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }


    // Returns true when at least one POI history record is stored.
    public boolean isNullOfPoiHistory() {
        boolean bool;
        try {
            List<PoiHistoryRecordBean> beans = DbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
            // A null result counts the same as an empty list, so both read as no history.
            if (beans == null || beans.size() <= 0)
                bool = false;
            else
                bool = true;
        } catch (DbException e) {
            bool = false;
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * The preset empty list survives only if the query throws; otherwise findAll's result is
     * returned unchanged, which can be null, as isNullOfPoiHistory guards against.
     */
    public List<PoiHistoryRecordBean> findAllPoiHr() {
        List<PoiHistoryRecordBean> datas = new ArrayList<PoiHistoryRecordBean>();
        try {
            datas = DbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Only the bean's id is used; the row with that primary key is removed whatever the bean's
     * other fields hold.
     */
    public void deleteHistoryRecord(PoiHistoryRecordBean historyRecordBean) {
        try {
            DbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class, historyRecordBean.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Limited to the current user from SettingUtil and sorted on tripTime with the descending flag
     * set, so the newest trip comes first; an empty list is returned on failure.
     */
    public List<TripRecordBean> geTripRecordBeans() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(TripRecordBean.class).where(WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId())).orderBy("tripTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Null both when no row has this id and when the lookup throws.
     */
    public TripRecordBean getOneTripRecordBean(int id) {
        try {
            return DbUtilDao.getDb().findById(TripRecordBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Detail rows point at their parent trip through parentID, which holds the TripRecordBean id,
     * as delTripRecord relies on.
     */
    public List<TripDetailBean> getTripDetailBeans(int parentID) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(TripDetailBean.class).where(WhereBuilder.b("parentID", "=", parentID)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<TripDetailBean>();
    }

    public void delTripRecord(TripRecordBean tripRecordBean) {
        try {
            // delAllTripDetail catches its own exception, so the parent row is still deleted even
            // when removing its details fails.
            delAllTripDetail(tripRecordBean.getId());
            DbUtilDao.getDb().deleteById(TripRecordBean.class, tripRecordBean.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteTripBean(TripDetailBean tripDetailBean) {
        try {
            DbUtilDao.getDb().delete(tripDetailBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every detail row of one trip in a single where-delete.
     */
    public void delAllTripDetail(int parentID) {
        try {
            DbUtilDao.getDb().delete(TripDetailBean.class, WhereBuilder.b("parentID", "=", parentID));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Details are cleared before records; the catch covers any exception, so if the first
     * deleteAll throws, the records table is left untouched.
     */
    public void clearAllTrip() {
        try {
            DbUtilDao.getDb().deleteAll(TripDetailBean.class);
            DbUtilDao.getDb().deleteAll(TripRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Saves the record and returns the id it was stored under, looked up by place name and trip time.
    public long saveTripRecord(TripRecordBean tripRecordBean) {
        // Stays 0 when the save or the follow-up lookup throws, so 0 is what the caller receives
        // on failure.
        long id = 0;
        try {
            DbUtilDao.getDb().save(tripRecordBean);
            // Ordered by id in descending order, so when another record has the same place name
            // and trip time, the newest row, the one just saved, is returned.
            TripRecordBean temBean = (TripRecordBean) DbUtilDao.getDb().findFirst(Selector.from(TripRecordBean.class).where("tPlaceName", "=", tripRecordBean.gettPlaceName()).and("tripTime", "=", tripRecordBean.getTripTime()).orderBy("id", true));
            id = temBean.getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Updates the row whose id column equals the given id rather than the bean's own id, so it
     * pairs with the id returned by the single-argument saveTripRecord.
     */
    public void saveTripRecord(TripRecordBean tripRecordBean, int id) {
        try {
            DbUtilDao.getDb().update(tripRecordBean, WhereBuilder.b("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * tripTime is compared with >= against a String, so the result depends on how tripTime values
     * compare in the database. Unlike geTripRecordBeans, rows from every user match, and the
     * newest come first.
     */
    public List<TripRecordBean> getTripRecordByDate(String time) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(TripRecordBean.class).where("tripTime", ">=", time).orderBy("tripTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<TripRecordBean>();
    }

    public void saveTripDetail(TripDetailBean tripDetailBean) {
        try {
            DbUtilDao.getDb().save(tripDetailBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of detail rows; nothing is returned, so a failure is visible only in the log.
     */
    public void saveAllTripDetail(List<TripDetailBean> tripDetailBeans) {
        try {
            DbUtilDao.getDb().saveAll(tripDetailBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates by the bean's primary key, so the bean must already carry the id of a stored row.
     */
    public void updateTripRecord(TripRecordBean tripRecordBean) {
        try {
            DbUtilDao.getDb().update(tripRecordBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same update-by-primary-key rule as updateTripRecord, applied to a detail row.
     */
    public void updateTripDetail(TripDetailBean tripDetailBean) {
        try {
            DbUtilDao.getDb().update(tripDetailBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * FavoriteLogic is notified only after deleteAll returns; if it throws, control jumps to the
     * catch and no change is announced.
     */
    public void delAllFavorite() {
        try {
            DbUtilDao.getDb().deleteAll(FavoriteBean.class);
            FavoriteLogic.getInstance().notifyChange(null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so the lookup and the write run as one step against the other synchronized
     * methods here (getGPSDataDef and isDownloadInfoExist), but not against unsynchronized ones
     * such as getGPSData. Upsert keyed on mapName.
     */
    public synchronized void saveGpsData(GPSDataDef gpsData) {
        try {
            GPSDataDef dataDef = (GPSDataDef) DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class).where("mapName", "=", gpsData.getMapName()));
            // Stamped before the branch so both the update and the insert store the current time;
            // the caller's object is modified as a side effect.
            gpsData.setTime(System.currentTimeMillis());
            if (dataDef != null)
                DbUtilDao.getDb().update(gpsData, WhereBuilder.b("mapName", "=", gpsData.getMapName()));
            else
                DbUtilDao.getDb().save(gpsData);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * No filter or ordering, so this returns whichever GPS row the query yields first across all
     * maps; null when the table is empty or the query fails.
     */
    public GPSDataDef getGPSData() {
        GPSDataDef datas = null;
        try {
            datas = (GPSDataDef) DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * The packageName argument is matched against the mapName column that saveGpsData keys on.
     */
    public synchronized GPSDataDef getGPSDataDef(String packageName) {
        GPSDataDef datas = null;
        try {
            datas = (GPSDataDef) DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class).where(WhereBuilder.b("mapName", "=", packageName)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * List overload: one batch insert, true unless saveAll throws.
     */
    public boolean saveDownloadDatas(List<DownloadInfoSaveBean> downloadInfoSaveBeans) {
        boolean bool = true;
        try {
            DbUtilDao.getDb().saveAll(downloadInfoSaveBeans);
        } catch (DbException e) {
            bool = false;
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Single-bean overload with the same true-unless-it-throws result.
     */
    public boolean saveDownloadDatas(DownloadInfoSaveBean downloadInfoSaveBean) {
        boolean bool = true;
        try {
            DbUtilDao.getDb().save(downloadInfoSaveBean);
        } catch (DbException e) {
            bool = false;
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Matched on cityId rather than the primary key, so every row with that city id receives this
     * bean's values.
     */
    public void updateDownloadData(DownloadInfoSaveBean downloadInfoSaveBean) {
        try {
            DbUtilDao.getDb().update(downloadInfoSaveBean, WhereBuilder.b("cityId", "=", downloadInfoSaveBean.getCityId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result starts true and turns false both when no row matches and when the query throws,
     * so a failure reads as not present.
     */
    public synchronized boolean isDownloadInfoExist(int cityId) {
        boolean bool = true;
        try {
            DownloadInfoSaveBean bean = (DownloadInfoSaveBean) DbUtilDao.getDb().findFirst(Selector.from(DownloadInfoSaveBean.class).where("cityId", "=", cityId));
            if (bean == null)
                bool = false;
        } catch (DbException e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    public List<DownloadInfoSaveBean> getDownloadData() {
        List<DownloadInfoSaveBean> saveDatas = new ArrayList<DownloadInfoSaveBean>();
        try {
            saveDatas = DbUtilDao.getDb().findAll(DownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return saveDatas;
    }

    public void clearDownloadData() {
        try {
            DbUtilDao.getDb().deleteAll(DownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadData(int cityId) {
        try {
            DbUtils db = DbUtilDao.getDb();
            // cityId is concatenated into a String for the comparison, and only the first matching
            // row is read as a DbModel.
            DbModel dbModel = db.findDbModelFirst(DbModelSelector
                    .from(DownloadInfoSaveBean.class)
                    .where("cityId", "=", "" + cityId));
            if (dbModel != null) {
                // Deletes by that row's id column, so one call removes a single row: with two rows
                // for city 5, one call leaves one behind.
                db.deleteById(DownloadInfoSaveBean.class, dbModel.getInt("id"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Plain insert of a TTS download entry, with no check for an existing one; false only when
     * save throws.
     */
    public boolean saveTTSDownloadInfo(LanguageActivity.TTSDownloadInfo ttsDownloadInfo) {
        boolean bool = true;
        try {
            DbUtilDao.getDb().save(ttsDownloadInfo);
        } catch (DbException e) {
            bool = false;
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Returns the preset empty list only on failure; otherwise findAll's result is passed through
     * unchanged.
     */
    public List<LanguageActivity.TTSDownloadInfo> getTTSDownloadInfo() {
        List<LanguageActivity.TTSDownloadInfo> infos = new ArrayList<LanguageActivity.TTSDownloadInfo>();
        try {
            infos = DbUtilDao.getDb().findAll(LanguageActivity.TTSDownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * Removes every TTS download entry.
     */
    public void clearTTDownloadInfo() {
        try {
            DbUtilDao.getDb().deleteAll(LanguageActivity.TTSDownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Newest recordTime first for one map package. Unlike the trip queries, this returns null on
     * failure, so callers must check for null.
     */
    public List<SubwayHistoryBean> getAllSubwayHistorys(int mapPackageId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(SubwayHistoryBean.class).where("mapPackageId", "=", mapPackageId).orderBy("recordTime", true));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void updateOrSaveSubway(SubwayHistoryBean bean) {
        try {
            DbUtils db = DbUtilDao.getDb();
            // The key is the pair of subwayName and mapPackageId, so the same station name under
            // two map packages is kept as two rows.
            DbModel dbModel = db.findDbModelFirst(
                    DbModelSelector
                            .from(SubwayHistoryBean.class)
                            .where("subwayName", "=", bean.getSubwayName())
                            .and("mapPackageId", "=", bean.getMapPackageId()));
            if(dbModel != null)
                db.update(bean, WhereBuilder.b("subwayName", "=", bean.getSubwayName()).and("mapPackageId", "=", bean.getMapPackageId()));
            else
                db.save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes by station name and map package rather than by id, so every matching row goes,
     * whatever its id.
     */
    public void delHistorySubway(SubwayHistoryBean subbeanHistory) {
        try {
            DbUtilDao.getDb().delete(SubwayHistoryBean.class, WhereBuilder.b("subwayName", "=",subbeanHistory.getSubwayName()).and("mapPackageId", "=", subbeanHistory.getMapPackageId()));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert with no existence check; isExistCommonSubway answers whether a row of the same
     * type and map package is already stored.
     */
    public void saveCommonSubway(CommonSubwayBean commonSubwayBean) {
        try {
            DbUtilDao.getDb().save(commonSubwayBean);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * The cityId argument is matched against the mapPackageId column. Returns true only when a row
     * is found; a missing row or a failed query both return false.
     */
    public boolean isExistCommonSubway(int type, int cityId) {
        try {
            CommonSubwayBean bean = (CommonSubwayBean) DbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).where("type", "=", type).and("mapPackageId", "=", cityId));
            if (bean != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the rows of one type in one map package; delAllSubwayFavByCityId drops every
     * type for the package.
     */
    public void delSubwayHomeOrComp(int type, int cityId) {
        try {
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("type","=",type).and("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all common-station rows for one map package, regardless of type.
     */
    public void delAllSubwayFavByCityId(int cityId) {
        try {
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same filter as isExistCommonSubway, but returns the row itself, or null when none matches or
     * the query fails.
     */
    public CommonSubwayBean findCommonSubwayByType(int type, int cityId) {
        try {
            return (CommonSubwayBean) DbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).where("type", "=", type).and("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain insert; updateUserInfo is the path that can overwrite an existing row.
     */
    public void saveUserBean(UserSaveBean userSaveBean) {
        try {
            DbUtilDao.getDb().save(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matched on the userId column, not the primary key; null when absent or on failure.
     */
    public UserSaveBean getUserInfoById(long user_id) {
        try {
            return (UserSaveBean) DbUtilDao.getDb().findFirst(Selector.from(UserSaveBean.class).where("userId", "=", user_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateUserInfo(UserSaveBean userSaveBean) {
        try {
            // saveOrUpdate lets the library pick between insert and update based on the bean's
            // primary key.
            DbUtilDao.getDb().saveOrUpdate(userSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every stored row carrying this userId.
     */
    public void delteUserInfoById(long user_id) {
        try {
            DbUtilDao.getDb().delete(UserSaveBean.class, WhereBuilder.b("userId", "=", user_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every user row but keeps the table, unlike clearUserSave.
     */
    public void deleteUserInfo() {
        try {
            DbUtilDao.getDb().deleteAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert of one experience row.
     */
    public void saveExperienceBean(ExperienceSaveBean experienceSaveBean) {
        try {
            DbUtilDao.getDb().save(experienceSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * flagTime serves as the lookup key here and in deleteExperienceByTime; the first matching row
     * is returned.
     */
    public ExperienceSaveBean findExperienceSaveBean(long time) {
        try {
            return (ExperienceSaveBean) DbUtilDao.getDb().findFirst(Selector.from(ExperienceSaveBean.class).where("flagTime", "=", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every row whose flagTime equals the given value.
     */
    public void deleteExperienceByTime(long time) {
        try {
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("flagTime", "=", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveExperienceBeanList(List<ExperienceSaveBean> experienceSaveBeans) {
        try {
            // Reverses the caller's list in place before saving, so rows go in back to front and
            // the caller sees the reversed order afterwards: [a, b, c] is saved as c, b, a. The
            // catch covers any exception, including one from the reverse.
            Collections.reverse(experienceSaveBeans);
            DbUtilDao.getDb().saveAll(experienceSaveBeans);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates by the bean's primary key.
     */
    public void updateExperienceBean(ExperienceSaveBean experienceSaveBean) {
        try {
            DbUtilDao.getDb().update(experienceSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ExperienceSaveBean> getAllExperienceBean() {
        try {
            // Rows belong to the logged-in user, have sendState 0 and come newest createTime
            // first; a LinkedList is the fallback on failure.
            long loginUid = SettingUtil.getInstance().getUserId();
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId", "=", loginUid).and("sendState", "=", 0).orderBy("createTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public List<ExperienceSaveBean> getAllExperienceBean(List<Long> userIds) {
        try {
            long loginUid = SettingUtil.getInstance().getUserId();
            // Adds an in-list filter on userId to the same login and sendState 0 conditions as the
            // no-argument overload.
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId", "=", loginUid).and("sendState", "=", 0).and("userId", "in", userIds).orderBy("createTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public List<ExperienceSaveBean> getExperienceByUser(long user_id) {
        try {
            long loginUid = SettingUtil.getInstance().getUserId();
            // Same login and sendState 0 filter, narrowed to a single userId.
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId", "=", loginUid).and("sendState", "=", 0).and("userId", "=", user_id).orderBy("createTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public List<ExperienceSaveBean> getWaittingFailedSendExperience() {
        try {
            long loginUid = SettingUtil.getInstance().getUserId();
            // sendState above 1 for the logged-in user, in ascending flagTime order since the
            // descending flag is false.
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId", "=", loginUid).and("sendState", ">", 1).orderBy("flagTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public List<ExperienceSaveBean> getAllUnSendExp() {
        try {
            // Same sendState above 1 filter with no loginUserId condition, so rows from every
            // account match; the catch covers any exception.
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("sendState", ">", 1).orderBy("flagTime", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public List<ExperienceSaveBean> getAllUnSendExperience() {
        try {
            long loginUid = SettingUtil.getInstance().getUserId();
            // The bound is above 0, so sendState 1 rows are included here but not in
            // getWaittingFailedSendExperience; ascending flagTime.
            return DbUtilDao.getDb().findAll(Selector.from(ExperienceSaveBean.class).where("loginUserId", "=", loginUid).and("sendState", ">", 0).orderBy("flagTime", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<ExperienceSaveBean>();
    }

    public ExperienceSaveBean getExperienceById(long exp_id) {
        try {
            // expId is matched as a column value, not as the primary key; null when absent or on
            // failure.
            return (ExperienceSaveBean) DbUtilDao.getDb().findFirst(Selector.from(ExperienceSaveBean.class).where("expId", "=", exp_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }

    public void deleteExperienceByUser() {
        try {
            // The flag is cleared before the delete, so it is reset even if the delete then
            // throws.
            SynoriaApplication.isHaveFriendsAdded = false;
            long loginUid = SettingUtil.getInstance().getUserId();
            // Deletes every experience row stored under the logged-in account.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("loginUserId", "=", loginUid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateExperiences(List<ExperienceSaveBean> experienceSaveBeanList) {
        try {
            // Each bean in the list is updated by its own primary key.
            DbUtilDao.getDb().updateAll(experienceSaveBeanList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every experience row of every account, unlike deleteExperienceByUser.
     */
    public void clearExperience() {
        try {
            DbUtilDao.getDb().deleteAll(ExperienceSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose expId column equals the given value.
     */
    public void deleteExperienceById(long expId) {
        try {
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("expId", "=", expId));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same update-by-primary-key as updateExperienceBean.
     */
    public void updateExperience(ExperienceSaveBean experienceSaveBean) {
        try {
            DbUtilDao.getDb().update(experienceSaveBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<UserSaveBean> getAllUserSaveBean() {
        try {
            // Unfiltered, so users saved under every account are returned; LinkedList fallback on
            // failure.
            return DbUtilDao.getDb().findAll(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<UserSaveBean>();
    }


    public void deleteUserExperience(long userId) {
        try {
            long loginUid = SettingUtil.getInstance().getUserId();
            // Both conditions must hold, so only this user's rows under the current login are
            // removed.
            DbUtilDao.getDb().delete(ExperienceSaveBean.class, WhereBuilder.b("loginUserId", "=", loginUid).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void clearUserSave() {
        try {
            // Drops the whole table rather than deleting its rows as deleteUserInfo does.
            DbUtilDao.getDb().dropTable(UserSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDbFilterbean() {
        try {
            // Removes every DBFilterBean row.
            DbUtilDao.getDb().deleteAll(DBFilterBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
