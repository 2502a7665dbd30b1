/*
 * Sample screen for the login MVP wiring. It sends the login request twice: once through its
 * LoginPresenterImpl, whose observer reports back through loginSucces or loginError, and once
 * directly through a LoginService with explicit threads. The View callbacks and onBtnClick do
 * nothing.
 */
package com.synoria.shopplatform.test;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.synoria.shopplatform.base.BaseActivity;
import com.synoria.shopplatform.base.BaseResponse;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.test.api.LoginService;
import com.synoria.shopplatform.test.bean.LoginUserBean;
import com.synoria.shopplatform.test.contract.LoginContract;
import com.synoria.shopplatform.test.presenter.LoginPresenterImpl;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * @Describe 模拟登陆模块的使用样例
 */
public class LoginActivity extends BaseActivity<LoginPresenterImpl> implements LoginContract.View{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate. login() goes through LoginModelImpl and ends in
        // loginSucces or loginError below.
        mPresenter.login();
        LoginService loginService = HttpUtil.createApi(LoginService.class);
        // The request is made on an IO scheduler thread and its results are delivered on the
        // Android main thread. The observer's four callbacks are empty, so this call's response is
        // not used.
        loginService.getLoginData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<LoginUserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<LoginUserBean> loginUserBeanBaseResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected LoginPresenterImpl initPresenter() {
        // Each call returns a new presenter, with its own LoginModelImpl and LoginService.
        return new LoginPresenterImpl();
    }

    /**
     * 可以被重写的空方法或对象，依情况而定
     */
    @Override
    public void onBtnClick() {

    }



    /**
     * V 层应该实现的接口方法
     */
    @Override
    public void loginSucces() {

    }

    @Override
    public void loginError() {

    }
}
