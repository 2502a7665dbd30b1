/*
 * Model of the login sample. The constructor gets one LoginService from HttpUtil. Each
 * requestLoginData call starts a fresh getLoginData request, applies Transformer.switchSchedulers
 * and subscribes the caller's observer, so the result is handled there and not in this class.
 */
package com.synoria.shopplatform.test.model;

import com.synoria.shopplatform.base.BaseResponse;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.base.http.observer.BaseObserver;
import com.synoria.shopplatform.base.http.observer.Transformer;
import com.synoria.shopplatform.test.api.LoginService;
import com.synoria.shopplatform.test.bean.LoginUserBean;
import com.synoria.shopplatform.test.contract.LoginContract;

import io.reactivex.functions.Consumer;

public class LoginModelImpl implements LoginContract.Model{
    private final LoginService api;

    public LoginModelImpl() {
        api = HttpUtil.createApi(LoginService.class);
    }

    @Override
    public void requestLoginData(BaseObserver<BaseResponse<LoginUserBean>> observer) {
        api.getLoginData()
                .compose(Transformer.<BaseResponse<LoginUserBean>>switchSchedulers())
                .subscribe((Consumer) observer);

    }
}
