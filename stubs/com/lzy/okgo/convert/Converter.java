// Stands in for OkGo 3's com.lzy.okgo.convert.Converter (not served): turns a raw OkHttp response into the result type.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    /** Runs on the network thread. */
    T convertResponse(Response response) throws Throwable;
}
