// Stands in for OkGo 3's com.lzy.okgo.callback.Callback (not served): converts the answer, then reports it on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

public interface Callback<T> extends Converter<T> {
    /** Main thread: the request got a 2xx answer and it was converted. */
    void onSuccess(Response<T> response);

    /** Main thread: network failure, non-2xx answer or conversion error; see getException(). */
    void onError(Response<T> response);
}
