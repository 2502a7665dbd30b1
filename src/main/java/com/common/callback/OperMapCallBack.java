package com.common.callback;

/**
 * Callbacks for opening a map by id and adding or removing a package.
 */
public interface OperMapCallBack {
    /**
     * 去查看地图
     *
     * @param mapId
     */
    void ViewMapCallBack(int mapId);

    /**
     * 移除或者添加回调
     *
     * @param packageId
     * @param isRemove
     */
    void AddRemovePackage(int packageId, boolean isRemove, boolean noNet);
}
