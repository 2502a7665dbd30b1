package com.synoria.shopplatform.base.http.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Observer of a request: shows the loading dialog when it starts, hands the result to _onNext or
 * the error text to _onError, and hides the dialog when it ends. It can also be subscribed as a
 * plain Consumer of the results.
 */
public abstract class BaseObserver<T> implements Observer<T>, Consumer<T> {

    protected abstract void showDialog();

    protected abstract void hideDialog();

    protected abstract void _onNext(T t);

    protected abstract void _onError(String error);

    protected abstract void _onSub(Disposable d);

    @Override
    public void onSubscribe(Disposable d) {
        _onSub(d);
        showDialog();
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        hideDialog();
        String message = e.getMessage();
        _onError(message != null ? message : e.toString());
    }

    @Override
    public void onComplete() {
        hideDialog();
    }

    @Override
    public void accept(T t) throws Exception {
        _onNext(t);
    }
}
