/*
 * Keeps a login record in a file named "login": write passes the content through DesUtils.encrypt
 * before saving, and read loads it and passes it through DesUtils.decrypt. isNewUser and readUuser
 * parse what read returns as a UserInfoBean with Gson. They copy the record into SettingUtil only
 * when its IMEI equals Tools.getIemi(). Otherwise, or on any exception, they set the stored user
 * info to an empty string.
 */
package com.synoria.buz.login.utils;

import android.text.TextUtils;

import com.common.file.FileUtil;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.DesUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;

import java.io.IOException;

public class UserUtils {
    public static boolean isNewUser() {

        boolean res = false;
        try {

            String userInfo = read();
            UserInfoBean bean = new Gson().fromJson(userInfo, UserInfoBean.class);
            // An empty record parses to a null bean and gives -1, so it counts as new unless
            // SettingUtil's user id is also -1.
            long id = bean == null ? -1 : bean.getUserId();
            res = id != SettingUtil.getInstance().getUserId();
            if (res) {
                if (bean != null && bean.getImei().equals(Tools.getIemi())) {
                    SettingUtil.getInstance().setUserInfo(userInfo);
                    // The default mobile is built as abbreviation, country code and number joined
                    // by dashes, for example XX-1-5550100.
                    SettingUtil.getInstance().setDefaultMobile(bean.getNationalAbb() + "-" + bean.getCountryCode() + "-" +bean.getMobile());
                } else {
                    SettingUtil.getInstance().setUserInfo("");
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            SettingUtil.getInstance().setUserInfo("");
        }
        return res;
    }
    /**
     * Runs the same IMEI check as isNewUser but skips the user id comparison.
     */
    public static void readUuser() {
        try {
            String userInfo = read();
            UserInfoBean bean = new Gson().fromJson(userInfo, UserInfoBean.class);
            if (bean != null && bean.getImei().equals(Tools.getIemi())) {
                SettingUtil.getInstance().setUserInfo(userInfo);
                SettingUtil.getInstance().setDefaultMobile(bean.getNationalAbb() + "-" + bean.getCountryCode() + "-" +bean.getMobile());
            } else {
                SettingUtil.getInstance().setUserInfo("");
            }
        }catch (Exception e) {
            SettingUtil.getInstance().setUserInfo("");
        }

    }

    public static void write(String content) {
        try {
            // Null or empty content is written as an empty string without encrypting, which clears
            // the record.
            String s = TextUtils.isEmpty(content) ? "" : new DesUtils().encrypt(content);
            FileUtil.writeString(s, "login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String read() {
        StringBuilder res;
        try {
            res = FileUtil.readString("login");
            try {
                String s = new DesUtils().decrypt(res.toString());
                return s;
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read and decrypt failures both end here, and callers treat the empty result as no
        // record.
        return "";
    }
}
