/*
 * Callback through which a favourites-list request returns its entries and a success flag.
 */
package com.synoria.bean;

import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.List;

public interface OnlineFavoriteBeanCallBack {
    /**
     * 请求收藏列表的回调方法
     */
    public void getFavoriteCallBack(List<OnlineBatchFavoriteBean> favoriteBeans,boolean isloadsuccess);
}
