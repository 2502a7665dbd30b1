/*
 * Abstract OkGo callback whose converter reads the whole response into a byte array through
 * ByteConvert, then closes the response before returning it.
 */
package com.common.callback;

import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;

public abstract class SynoriaByteBack extends AbsCallback {

    private ByteConvert convert;

    public SynoriaByteBack() {
        convert = new ByteConvert();
    }


    @Override
    public byte[] convertResponse(Response response) throws Throwable {

        byte[] file = convert.convertResponse(response);
        response.close();

        return file;

    }
}
