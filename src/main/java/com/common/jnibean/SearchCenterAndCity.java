package com.common.jnibean;

/**
 * Strings default to empty; nRetType defaults to 0, an area with no search support.
 */
public class SearchCenterAndCity {
    public String searchcentername = "";
    /** "北京市", **/
    public String cityname = "";
    /** "北京市+北京市+北京市", **/
    public String strFullCityName = "";
    public String strCenterStreet = "";
    /**
     * 0: 此区域不支持搜索 <br>
     * 1: 只支持搜索高端周边 <br>
     * 2: 只支持搜索酒店周边 <br>
     * 3: 此区域支持搜索高端和酒店周边
     **/
    public int nRetType = 0;
    public int nAdminId = 0;
}
