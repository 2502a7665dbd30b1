package com.synoria.shopplatform.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter base: holds the view while it is attached (between the screen's onCreate and
 * onDestroy) and the requests in flight, which clearDisposable cancels.
 */
public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter {
    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void onAttachView(V view) {
        this.view = view;
    }

    /** Drops the view and cancels the requests still running. */
    public void onDetachView() {
        clearDisposable();
        view = null;
    }

    public V getView() {
        return view;
    }

    /** Keeps a request so that clearDisposable can cancel it. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Cancels the requests in flight. */
    public void clearDisposable() {
        disposables.clear();
    }
}
