/*
 * Abstract string callback that folds both outcomes into onComplete: success passes the body text
 * with false, and errors pass the exception's string form with true.
 */
package com.common.callback;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public abstract class SynoriaStringBack extends StringCallback {

    @Override
    public void onSuccess(Response<String> response) {
        onComplete(response.body().toString(),false);
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        onComplete(response.getException()+"",true);
    }

    public abstract void onComplete(String result,boolean isError);

}
