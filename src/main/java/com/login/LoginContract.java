package com.login;

import com.common.utils.CommonConstant;

/**
 * Where the login database (login.db, shared by the apps) is kept.
 */
public final class LoginContract {

    private LoginContract() {
    }

    /**
     * Folder of login.db.
     */
    public static final String DB_PATH = CommonConstant.getShareDataPath() + "/db";

    /**
     * Password of login.db; empty: the database is not encrypted.
     */
    public static final String DB_PWD = "";
}
