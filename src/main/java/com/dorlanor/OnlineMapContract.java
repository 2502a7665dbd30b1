/*
 * Holds the file locations and schema version numbers of the online map and navigation SQLite
 * databases, all under the shared data path.
 */
package com.dorlanor;

import com.common.utils.CommonConstant;

/**
 * 在线地图数据库常量配置
 */
public final class OnlineMapContract {
    /**
     * Public constructor, though every member is static, so no instance is needed.
     */
    public OnlineMapContract (){
    }

    // db文件位置
    public static final String DB_PATH = CommonConstant.getShareDataPath() + "/db/onlinemap.db";
    // 地图事务日志文件位置
    public static final String DB_PATH_JOURNAL = CommonConstant.getShareDataPath() + "/db/onlinemap.db-journal";

    // db文件位置
    public static final String NAVIGATION_DB_PATH = CommonConstant.getShareDataPath() + "/db/onlinenavigation.db";

    public static final int ONLINE_MAP_DB_VERSION = 2;

    public static final int NAVIGATION_DB_VERSION = 2;

    public static final int MAP_FORMATE_CHANGE_FLAG = 1;
}
