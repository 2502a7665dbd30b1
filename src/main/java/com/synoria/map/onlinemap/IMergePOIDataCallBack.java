/*
 * Callback that receives merged POI detail, an info bar item and travel book detail, with an
 * online flag.
 */
package com.synoria.map.onlinemap;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.bean.InfoBarItem;

public interface IMergePOIDataCallBack {
    public void mergeDataCallBack(boolean isOnLine, POIDetailInfoBean objPoiSearch, InfoBarItem objSeriItem, TravelBookDetailBean travelBookDetailBean) ;
}
