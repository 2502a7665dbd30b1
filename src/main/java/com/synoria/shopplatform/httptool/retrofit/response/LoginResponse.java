/*
 * Gson fills token from the JSON "token" key of a login reply; the remaining members come from
 * BaseResponse.
 */
package com.synoria.shopplatform.httptool.retrofit.response;

import com.google.gson.annotations.SerializedName;
import com.synoria.shopplatform.base.BaseResponse;

public class LoginResponse extends BaseResponse {
    @SerializedName("token")
    String token;

    public String getToken() {
        return token;
    }
}
