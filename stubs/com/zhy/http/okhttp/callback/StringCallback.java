// Stands in for okhttputils 2.6's com.zhy.http.okhttp.callback.StringCallback (not served): the answer body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body() == null ? null : response.body().string();
    }
}
