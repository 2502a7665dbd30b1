/*
 * Manages favorite and history records in a local database through OperSDDb, keeping an upload
 * state on each. Edits mark the record and then call OnlineRecordLogic.syncFavoriteRecord, while
 * permanent deletes and bulk saves touch only the database. History entries are stored as favorite
 * type 4 and matched against existing rows so a repeat updates instead of adding, after which
 * HistoryLogic is notified.
 */
package com.synoria.utils;

import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.logics.HistoryLogic;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.List;

public class OnlineRecordDbUtils {

    private  static OnlineRecordDbUtils instance;

    private OnlineRecordDbUtils(){
    }

    /**
     * Creates the single instance on the first call.
     */
    public static OnlineRecordDbUtils getInstance(){
        if(instance==null){
            instance=new OnlineRecordDbUtils();
        }
        return instance;
    }

    public int isFavoriteExist(OnlineBatchFavoriteBean batchFavoriteBean,boolean isJudgeCreateType,int createFavoriteType){
        return OperSDDb.getInstance().getOnlineRecordId(batchFavoriteBean,isJudgeCreateType,createFavoriteType);
    }

    public int addFavorite(OnlineBatchFavoriteBean batchFavoriteBean){
        // New records start with upload state 0, the current user id and the present time;
        // whatever saveOnlineRecord returns is passed back.
        batchFavoriteBean.setUploadState(0);
        batchFavoriteBean.setUserId(SettingUtil.getInstance().getUserId());
        batchFavoriteBean.setCreateTime(System.currentTimeMillis());
        return OperSDDb.getInstance().saveOnlineRecord(batchFavoriteBean);
    }

    public void deleteFavoriteById(int favoriteId, boolean isUploadToServer){
        List<OnlineBatchFavoriteBean> list = OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId);
        if(list == null || list.size() <= 0){
            return;
        }
        OnlineBatchFavoriteBean bean = list.get(0);
        // A record whose stored state is 1 is kept and marked with state 2; any other state
        // deletes the row outright.
        int localState = OperSDDb.getInstance().getOnlineFavoriteState(bean.getId());

        if(localState == 1) {
            bean.setUploadState(2);
            OperSDDb.getInstance().changeDbFavoriteState(bean, false);
        } else {
            OperSDDb.getInstance().delDbOnlineLocalBatchFavorite(bean.getId());
        }

        // Callers deleting several records pass false and sync once afterward, as
        // deleteFavoriteByUserId does.
        if(isUploadToServer) {
            OnlineRecordLogic.syncFavoriteRecord();
        }
    }

    public void permanentDeleteRecordsByUserId(long userId) {
        // Type 0 is passed as the favorite type; each record found is deleted from the database
        // without marking or syncing.
        List<OnlineBatchFavoriteBean> list = getAllFavoriteByUserId(userId, 0);
        if(list == null || list.size() <= 0){
            return;
        }
        for(int i = 0;i < list.size(); i++){
            permanentDeleteRecordById(list.get(i).getId());
        }
    }

    public void permanentDeleteRecordById(int favoriteId){
        List<OnlineBatchFavoriteBean> list = OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId);
        if(list == null || list.size() <= 0){
            return;
        }
        OnlineBatchFavoriteBean bean = list.get(0);
        OperSDDb.getInstance().delDbOnlineLocalBatchFavorite(bean.getId());
    }

    public void deleteFavoriteByCreateTime(long createTime){
        OnlineBatchFavoriteBean batchFavoriteBean=OperSDDb.getInstance().getBatchFavoriteByTime(createTime);
        if(batchFavoriteBean!=null) {
            OperSDDb.getInstance().delDbOnlineLocalBatchFavorite(batchFavoriteBean.getId());
        }
    }

    public void deleteFavoriteByUserId(long userId,int favoriteType){
        List<OnlineBatchFavoriteBean> list = getAllFavoriteByUserId(userId,favoriteType);
        if(list != null && list.size() > 0){
            for(int i = 0;i < list.size(); i++){
                deleteFavoriteById(list.get(i).getId(),false);
            }
        }

        // Runs even when the user had no records of this type.
        OnlineRecordLogic.syncFavoriteRecord();
    }

    public List<OnlineBatchFavoriteBean> getAllFavoriteByUserId(long userId,int favoriteType){
        return OperSDDb.getInstance().getAllFavoriteByUserId(userId, favoriteType);
    }
    public void modifyFavoriteById(int favoriteId,String name){
        // The same lookup runs up to three times here; a null or empty result leaves the record
        // untouched and skips the sync.
        if(OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId) == null || OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId).size() <= 0){
            return;
        }
        OnlineBatchFavoriteBean batchFavoriteBean = OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId).get(0);
        // State 3 is set whatever the previous state was, along with the new name.
        batchFavoriteBean.setUploadState(3);
        batchFavoriteBean.setName(name);
        OperSDDb.getInstance().updateOnlineRecord(batchFavoriteBean);

        OnlineRecordLogic.syncFavoriteRecord();
    }

    public void modifyMyTripFavoriteById(OnlineBatchFavoriteBean batchFavoriteBean){
        int favoriteId = batchFavoriteBean.getId();
        if(OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId) == null || OperSDDb.getInstance().getBatchFavoriteFromId(favoriteId).size() <= 0){
            return;
        }

        // The caller's bean decides the new state: 1 becomes 3 and anything else becomes 0; the
        // check above uses only its id.
        if(batchFavoriteBean.getUploadState() == 1) {
            batchFavoriteBean.setUploadState(3);
        } else {
            batchFavoriteBean.setUploadState(0);
        }
        OperSDDb.getInstance().updateOnlineRecord(batchFavoriteBean);

        OnlineRecordLogic.syncFavoriteRecord();
    }

    public void deleteAllFavorite(){
        OperSDDb.getInstance().delAllFavorite();
    }

    public void changeDbFavoriteState(OnlineBatchFavoriteBean oldFavoriteBean, boolean mark){
        OperSDDb.getInstance().changeDbFavoriteState(oldFavoriteBean, mark);
    }

    public void saveFavoriteList(List<OnlineBatchFavoriteBean> favoriteBeans){
        if(favoriteBeans == null || favoriteBeans.size() == 0)
            return;
        for(int i = 0 ; i < favoriteBeans.size() ; i++){
            // Beans are saved as given, with no state, user or time set.
            OperSDDb.getInstance().saveOnlineRecord(favoriteBeans.get(i));
        }
    }

    public void saveHistoryRecord(OnlineBatchFavoriteBean record) {
        if(record == null){
            return;
        }

        // Looks for a type 4 entry with the create type checked; -1 is taken as no match.
        int nFavoriteId = OperSDDb.getInstance().getOnlineRecordId(record,true,4);
        if(nFavoriteId == -1) {
            record.setFavoriteType(4);
            record.setCreateTime(System.currentTimeMillis());
            record.setUserId(SettingUtil.getInstance().getUserId());
            OperSDDb.getInstance().saveOnlineRecord(record);
        } else {
            // A repeat reuses the stored id, refreshes the time and sets state 3 before updating.
            record.setCreateTime(System.currentTimeMillis());
            record.setId(nFavoriteId);
            record.setUploadState(3);
            OperSDDb.getInstance().updateOnlineRecord(record);
        }

        // notify the change to the View
        HistoryLogic.getInstance().notifyChange(null);
    }
}
