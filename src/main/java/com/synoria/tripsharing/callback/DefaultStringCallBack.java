package com.synoria.tripsharing.callback;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * A text request callback that reports both outcomes in one place: the answer, or a network error
 * (then result is null and isNetError true).
 */
public abstract class DefaultStringCallBack extends StringCallback {

    public abstract void onComplete(String result, boolean isNetError);

    @Override
    public void onError(Call call, Exception e, int id) {
        onComplete(null, true);
    }

    @Override
    public void onResponse(String response, int id) {
        onComplete(response, false);
    }
}
