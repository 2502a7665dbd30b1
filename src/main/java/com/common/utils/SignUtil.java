package com.common.utils;

import com.common.utils.tools.SHA1Util;

/**
 * Signs the requests of the user module, as HttpServicesImp does: SHA-1 of channel, key, the
 * signed value and "@".
 */
public class SignUtil {

    public static String userChannel = "user_module";
    private static final String userKey = "USER_KEY_PLACEHOLDER";
    private static final String specialChar = "@";

    private static SignUtil instance;

    private SignUtil() {
    }

    public static synchronized SignUtil getInstance() {
        if (instance == null) {
            instance = new SignUtil();
        }
        return instance;
    }

    public String getUserSignSHA1(String sign) {
        return SHA1Util.toSHA1(userChannel + userKey + sign + specialChar);
    }
}
