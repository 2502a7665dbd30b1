/*
 * Callback that receives a new header height as an int.
 */
package com.common.beans;

/**
 * 头部高度变化回调
 */
public interface IHeaderHeightCallBack {

    void changeHeight(int height);
}
