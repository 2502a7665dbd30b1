package com.synoria.worldlist.login.logics;

import android.content.Context;

import com.synoria.map.tablebean.UserInfo;
import com.synoria.taxi.bean.UserInfoBean;

/**
 * Profile editing of the legacy personal info screen: the profile it holds (UserInfoBean) is
 * sent through the account request of com.synoria.buz.login.logics.UserLogic.
 */
public class UserLogic {

    /** Sends the bean's base profile (nickname, mobile with country code, email, gender). */
    public static void editUserInfo(Context context, UserInfoBean bean, final EditUserInfoListener listener) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(bean.getUserId());
        userInfo.setNickName(bean.getNickName());
        userInfo.setCountryCode(bean.getCountryCode());
        userInfo.setMobile(bean.getMobile());
        userInfo.setEmail(bean.getEmail());
        userInfo.setGender(bean.getGender());
        com.synoria.buz.login.logics.UserLogic.editUserInfo(context, userInfo,
                new com.synoria.buz.login.logics.UserLogic.EditUserInfoListener() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        listener.onSuccess(result, isSuccess);
                    }

                    @Override
                    public void onFailure(String msg) {
                        listener.onFailure(msg);
                    }
                });
    }

    public interface EditUserInfoListener {
        void onSuccess(String result, boolean isSuccess);

        void onFailure(String msg);
    }
}
