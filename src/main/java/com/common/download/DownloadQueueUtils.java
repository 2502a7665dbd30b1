/*
 * Keeps three application-wide lists in CommonApplication: downloadQueue for every known item,
 * waittingQueue for pending items, and downloadingQueue for the active one. Items are matched by
 * map id through linear scans, and -1 means absent. Adding to downloadQueue also saves the info
 * and a per-file record. State changes are persisted and published as a MapDownloadEvent. Deleting
 * removes a city from all three lists, from the download manager and from the saved file records.
 */
package com.common.download;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.download.newdownload.DownMapManger;

public class DownloadQueueUtils {

    /**
     * 添加到下载队列
     *
     * @param info 下载信息
     * @return 当前位置
     */
    public static int addDownloadQueue(DownloadInfo info) {
        // A duplicate id is not added again. Its existing position is returned and nothing is
        // saved again.
        int pos = getDownloadQueuePos(info.getMapId());
        if (pos != -1) {
            return pos;
        }

        CommonApplication.downloadQueue.add(info);
        DownloadMapUtils.saveDownloadInfo(info);

        // Map id 9999 is still queued and saved, but it gets no per-file download record.
        if (info.getMapId() != 9999) {
            // 保存文件下载信息
            MapDownloadFileInfo fileDownloadInfo = new MapDownloadFileInfo();
            fileDownloadInfo.setCityId(info.getMapId());
            fileDownloadInfo.setPackageVersion(info.getPackageVersion());
            if (info.getCityItemInfo() != null) {
                fileDownloadInfo.setTitle(info.getCityItemInfo().getTitle());
            }
            SaveFileDownloadUtils.addFileDownloadInfo(fileDownloadInfo);
        }

        // The position is looked up again after appending. With unique ids this is the last index,
        // e.g. a size of 3 before the add gives 3.
        return getDownloadQueuePos(info.getMapId());
    }

    /**
     * 添加到等待队列
     *
     * @return 当前位置
     */
    public static int addWaittingQueue(DownloadInfo info) {
        // State 3 is set on the info and mirrored into the downloadQueue entry before the
        // duplicate check. It therefore applies even when the city is already waiting. The mirror
        // persists and notifies only if the city is in downloadQueue.
        info.setDownloadState(3);
        changeDownloadQueueState(info.getMapId(), 3);
        int pos = getWaittingQueuePos(info.getMapId());
        if (pos != -1) {
            return pos;
        }

        CommonApplication.waittingQueue.add(info);

        return getWaittingQueuePos(info.getMapId());
    }

    /**
     * 添加到下载中队列 DownloadingQueue
     *
     * @return 如果队列为空即可以下载，就返回0 否则加入等待队列，返回-1
     */
    public static int addDownloadingQueue(DownloadInfo info) {
        // Only one item downloads at a time. If any entry is active, this item goes to the waiting
        // queue with state 3 and -1 is returned. Otherwise it gets state 1 and becomes the sole
        // entry.
        if (CommonApplication.downloadingQueue.size() != 0) {
            addWaittingQueue(info);
            return -1;
        } else {
            info.setDownloadState(1);
            CommonApplication.downloadingQueue.add(info);
        }
        return 0;
    }

    /**
     * 通过城市Id 获取当前在下载队列中的位置
     *
     * @param mapId 城市Id
     * @return 返回这个城市当前位置
     */
    public static int getDownloadQueuePos(int mapId) {
        for (int index = 0; index < CommonApplication.downloadQueue.size(); index++) {
            if (CommonApplication.downloadQueue.get(index).getMapId() == mapId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 获取等待下载队列中 特定城市的位置
     *
     * @param cityId 城市Id
     * @return 如果存在返回在等待队列中的位置，否则返回-1
     */
    public static int getWaittingQueuePos(int cityId) {
        for (int index = 0; index < CommonApplication.waittingQueue.size(); index++) {
            if (CommonApplication.waittingQueue.get(index).getMapId() == cityId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 通过cityId 查找保存在下载队列中的DownloadInfo
     *
     * @param cityId 城市Id
     * @return 找到返回DownloadInfo，没找到返回null
     */
    public static DownloadInfo getDownloadQueueById(int cityId) {
        int pos = getDownloadQueuePos(cityId);
        if (pos == -1) {
            return null;
        }
        return CommonApplication.downloadQueue.get(pos);
    }

    /**
     * 修改下载队列中某一个城市下载状态 下载中 已下载 已暂停
     *
     * @param cityId 城市ID
     * @param state  城市下载状态
     */
    public static void changeDownloadQueueState(int cityId, int state) {
        int pos = getDownloadQueuePos(cityId);
        if (pos != -1) {
            CommonApplication.downloadQueue.get(pos).setDownloadState(state);
            // Queue states are persisted before subscribers get a change-state event. An unknown
            // id changes nothing and sends no event.
            DownloadMapUtils.flushDownloadQueueState();
            // 通知订阅者 下载状态发生变化
            MapDownloadEvent downloadEvent = new MapDownloadEvent();
            downloadEvent.setCityId(cityId);
            downloadEvent.setDownloadState(state);
            downloadEvent.setChangeDownloadState(true);
            MapUpdateLogic.getInstance().notification(downloadEvent);
        }
    }

    /**
     * 判断对应的城市是否在 DownloadQueue 存在
     *
     * @param cityId 城市ID
     * @return 存在返回true，不存在返回false
     */
    public static boolean isDownloadQueueExist(int cityId) {
        return getDownloadQueuePos(cityId) != -1 ? true : false;
    }

    /**
     * 判断对应城市是否在等待队列中
     */
    public static boolean isWaittingQueueExist(int cityId) {
        return getWaittingQueuePos(cityId) != -1 ? true : false;
    }

    /**
     * 判断对应的城市是否在正在下载队列中
     */
    public static boolean isDownloading(int cityId) {
        // Only the head of downloadingQueue counts as downloading, and an empty queue gives false.
        return CommonApplication.downloadingQueue.size() > 0 && CommonApplication.downloadingQueue.get(0).getMapId() == cityId ? true
                : false;
    }

    /**
     * 将相应的下载项从下载队列删除
     *
     * @param cityId 城市Id
     */
    public static void deleteDownloadQueue(int cityId) {
        int pos = getDownloadQueuePos(cityId);
        if (pos != -1) {
            CommonApplication.downloadQueue.remove(pos);
        }

        // The download manager is asked to delete even when the city was not in downloadQueue.
        DownMapManger.getInstance().deleteMapDown(cityId);

        deleteWaittingQueue(cityId);
        deleteDownloadingQueue(cityId);

        SaveFileDownloadUtils.deleteFileDownloadInfo(cityId);
    }

    /**
     * 将相应的下载项从等待队列删除
     *
     * @param cityId 城市Id
     */
    public static void deleteWaittingQueue(int cityId) {
        int pos = getWaittingQueuePos(cityId);
        if (pos != -1) {
            CommonApplication.waittingQueue.remove(pos);
        }
    }

    /**
     * 将相应的下载项从下载中队列删除
     *
     * @param cityId 城市Id
     */
    public static void deleteDownloadingQueue(int cityId) {
        //判断队列是否空
        if (CommonApplication.downloadingQueue.size() != 0
                && CommonApplication.downloadingQueue.get(0).getMapId() == cityId) {
            // Clearing happens only when the head matches. When the list is filled through
            // addDownloadingQueue it holds one item, so clear removes only that item.
            CommonApplication.downloadingQueue.clear();
        }

    }
}
