/*
 * Message object describing a change in map downloading: flags for a finished download, a state
 * change, pause-all, a data refresh, another city still downloading, an update and a deletion,
 * plus an int download state and a city id. Every field starts as false or 0 and each setter
 * overwrites only its own field, so several flags can be true at once and receivers must decide
 * which combination applies.
 */
package com.common.beans;

public class MapDownloadEvent {
    /** 是否完成一次下载*/
    private  boolean isDownloadSuccess;
    /** 状态改变*/
    private  boolean isChangeDownloadState;
    /** 暂停所有*/
    private  boolean isPauseAll;
    /** 下载状态*/
    private  int downloadState;
    /** 通知刷新data*/
    private boolean isFlushData;

    /** 是否存在其他处于下载的城市*/
    private boolean isExistDownload;
    /** 是否更新*/
    private boolean isUpdate = false;
    /** 删除工作*/
    private boolean isDeleteData = false;
    /** 城市id*/
    private int cityId;

    public boolean isDownloadSuccess() {
        return isDownloadSuccess;
    }

    public void setDownloadSuccess(boolean downloadSuccess) {
        isDownloadSuccess = downloadSuccess;
    }

    public boolean isChangeDownloadState() {
        return isChangeDownloadState;
    }

    public void setChangeDownloadState(boolean changeDownloadState) {
        isChangeDownloadState = changeDownloadState;
    }

    public boolean isPauseAll() {
        return isPauseAll;
    }

    public void setPauseAll(boolean pauseAll) {
        isPauseAll = pauseAll;
    }

    /**
     * The state code defaults to 0 and no range is enforced.
     */
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isFlushData() {
        return isFlushData;
    }

    public void setFlushData(boolean flushData) {
        isFlushData = flushData;
    }

    public boolean isExistDownload() {
        return isExistDownload;
    }

    public void setExistDownload(boolean existDownload) {
        isExistDownload = existDownload;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isDeleteData() {
        return isDeleteData;
    }

    public void setDeleteData(boolean deleteData) {
        isDeleteData = deleteData;
    }

    /**
     * cityId stays 0 until set, so a receiver cannot tell an unset id from city 0.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }
}
