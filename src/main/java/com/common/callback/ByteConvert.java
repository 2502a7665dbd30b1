/*
 * Turns an OkHttp response body into a byte array for OkGo, returning null when the response has
 * no body.
 */
package com.common.callback;

import com.lzy.okgo.convert.Converter;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 该字节转换者,将下载完成后,原来的响应进行重新转换为byte[],进行后续操作
 */

public class ByteConvert implements Converter<byte[]> {

    @Override
    public byte[] convertResponse(Response value) throws Throwable {
        ResponseBody body = value.body();
        if (body == null)
            return null;
        return body.bytes();
    }
}
