/*
 * Presenter of the login sample. login() hands LoginModelImpl an anonymous BaseObserver that turns
 * a response into View.loginSucces and an error into View.loginError. The model is created once in
 * the constructor and reused by every login() call, and the dialog and subscription hooks are
 * empty.
 */
package com.synoria.shopplatform.test.presenter;

import com.synoria.shopplatform.base.BasePresenter;
import com.synoria.shopplatform.base.BaseResponse;
import com.synoria.shopplatform.base.http.observer.BaseObserver;
import com.synoria.shopplatform.test.bean.LoginUserBean;
import com.synoria.shopplatform.test.contract.LoginContract;
import com.synoria.shopplatform.test.model.LoginModelImpl;

import io.reactivex.disposables.Disposable;

/**
 * 实现契约类中的接口，执行主要逻辑等...
 */
public class LoginPresenterImpl extends BasePresenter<LoginContract.View> implements LoginContract.Prsenter {
    private final LoginModelImpl loginModel;

    public LoginPresenterImpl() {
        loginModel = new LoginModelImpl();
    }

    /**
     * 模拟登陆，不作参数传递和数据校验
     */
    @Override
    public void login() {
        // A new observer is built on each login() call, so one call's callbacks never receive
        // another call's results.
        loginModel.requestLoginData(new BaseObserver<BaseResponse<LoginUserBean>>() {
            @Override
            protected void showDialog() {

            }

            @Override
            protected void hideDialog() {

            }

            @Override
            protected void _onNext(BaseResponse<LoginUserBean> loginUserBeanBaseResponse) {
                // Any delivered response counts as success here; its body is not inspected.
                getView().loginSucces();
            }

            @Override
            protected void _onError(String error) {
                // The error text is dropped, so the View only learns that the login failed.
                getView().loginError();
            }

            @Override
            protected void _onSub(Disposable d) {

            }
        });
    }
}
