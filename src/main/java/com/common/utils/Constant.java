/*
 * Pairs string keys for whether the base map was downloaded and unzipped with their false
 * defaults, plus an "unzip" key.
 */
package com.common.utils;

public class Constant {

    public static final String BASEMAP_DOWNLOAD = "basemap_download";
    public static final  boolean BASEMAP_DOWNLOAD_DEFAULT = false;

    // 地图库下载成功后是否解压过
    public static final String BASEMAP_UNZIP = "basemap_unzip";
    public static final boolean BASEMAP_UNZIP_DEFAULT = false;

    public static final String UNZIP = "unzip";

}
