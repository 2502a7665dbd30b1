/*
 * Lazily created singleton that passes each MapDownloadEvent to every registered
 * MapUpdateListener. The listener list is static, so all callers share it.
 */
package com.common.download;

import com.common.beans.MapDownloadEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * 地图 更新逻辑处理
 */
public class MapUpdateLogic {
    public interface MapUpdateListener {
        void mapUpdate(MapDownloadEvent event);
    }

    public static MapUpdateLogic getInstance() {
        if (instance == null)
            instance = new MapUpdateLogic();
        return instance;
    }

    public void addMapUpdateListener(MapUpdateListener listener) {
        this.mapUpdateListeners.add(listener);
    }

    public void removeMapUpdateListener(MapUpdateListener listener) {
        this.mapUpdateListeners.remove(listener);
    }

    /**
     * 发起通知
     *
     * @param event 更新事件实体
     */
    public void notification(MapDownloadEvent event) {
        // Listeners run in registration order on the calling thread; one added twice is called
        // twice, and remove drops only its first occurrence.
        for (int i = 0; i < mapUpdateListeners.size(); i++) {
            mapUpdateListeners.get(i).mapUpdate(event);
        }
    }

    // 返回唯一的MapUpdateLogic实体
    public static MapUpdateLogic instance;
    // 监听的全局变量
    public static MapUpdateListener listener;

    public static List<MapUpdateListener> mapUpdateListeners = new LinkedList<MapUpdateListener>();
}
