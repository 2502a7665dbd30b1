// Stands in for xUtils 2 ResponseInfo: a finished request's result (String body or downloaded File) and content length.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final long contentLength;

    ResponseInfo(T result, long contentLength) {
        this.result = result;
        this.contentLength = contentLength;
    }
}
