/*
 * Identity-type labels that login results are tagged with, plus the shared platform parameter.
 */
package com.common.httputils;

public class LoginContract {

    public final static String IDENTITY_TYPE_USERNAME = "username";
    public final static String IDENTITY_TYPE_PHONE = "phone";
    public final static String IDENTITY_TYPE_WEIXIN = "weixin";
    public static int platform = 1; //登录参数标识

}
