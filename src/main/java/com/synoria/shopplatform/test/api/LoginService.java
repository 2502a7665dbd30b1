/*
 * Declares the Retrofit login endpoint: a POST with no parameters whose reply is read as a
 * BaseResponse of LoginUserBean and emitted as an RxJava Observable.
 */
package com.synoria.shopplatform.test.api;

import com.synoria.shopplatform.base.BaseResponse;
import com.synoria.shopplatform.test.bean.LoginUserBean;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface LoginService{
    @POST("地址")
    Observable<BaseResponse<LoginUserBean>> getLoginData();
}
