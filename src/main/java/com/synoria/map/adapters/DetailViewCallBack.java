/*
 * Callbacks for a detail view: an InfoBarItem, route deletion and updates, typed clicks, page
 * selections and a PoiDetailInfoItemView.
 */
package com.synoria.map.adapters;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.views.PoiDetailInfoItemView;

public interface DetailViewCallBack {
    void getInfoBarItem(InfoBarItem infoBarItem);
    void routeItemDel(boolean isDel);
    void updataItem(int Position, boolean isDefaultRoute);
    void onClick(int type, Object data);
    void onPageSelected(int type, Object data);
    void getChildView(PoiDetailInfoItemView poiDetailInfoItemView);

}
