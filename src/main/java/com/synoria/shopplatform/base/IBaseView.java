/*
 * Declares the progress show and hide callbacks that the base screens implement.
 */
package com.synoria.shopplatform.base;

/**
 * View基类接口.
 */

public interface IBaseView {

    /**
     * 显示加载进度.
     */
    void showProgress();

    void showProgress(boolean isCancelable);

    /**
     * 隐藏加载进度.
     */
    void hideProgress();

}
