/*
 * Contract of the login MVP sample. Prsenter.login starts the request, and Model.requestLoginData
 * performs it and reports to a BaseObserver. View learns only success or failure and receives no
 * data.
 */
package com.synoria.shopplatform.test.contract;

import com.synoria.shopplatform.base.BaseResponse;
import com.synoria.shopplatform.base.IBasePresenter;
import com.synoria.shopplatform.base.IBaseView;
import com.synoria.shopplatform.base.http.observer.BaseObserver;
import com.synoria.shopplatform.test.bean.LoginUserBean;

public interface LoginContract {

    interface View extends IBaseView {
        /**
         * Presente调用后加载成功
         */
        void loginSucces();
        /**
         * Presente调用后加载失败
         */
        void loginError();
    }

    /**
     * 与View并无关联
     */
    interface Model {
        /**
         * 登录
         * @param observer
         */
        void requestLoginData(BaseObserver<BaseResponse<LoginUserBean>> observer);
    }

    interface Prsenter extends IBasePresenter {
        /**
         * 登录
         */
        void login();
    }
}
