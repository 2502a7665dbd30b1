/*
 * Callbacks for route item deletion, and for page selection and clicks by index.
 */
package com.synoria.shopplatform.ui.adapter;

public interface DetailViewCallBack {
    void routeItemDel(boolean isClear);

    void onPageSelected(int index,Object extend);

    void onClick(int index,Object extend);
}
