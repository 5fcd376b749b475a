// Stand-in for RxHttpUtils' CommonObserver (not served here).
package com.allen.library.observer;

import com.allen.library.RxHttpUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class CommonObserver<T> implements Observer<T> {
    protected abstract void onError(String errorMsg);

    protected abstract void onSuccess(T t);

    /** The tag that RxHttpUtils.cancel(tag) disposes this by; null for none. */
    protected String setTag() {
        return null;
    }

    protected boolean isHideToast() {
        return false;
    }

    @Override
    public void onSubscribe(Disposable d) {
        String tag = setTag();
        if (tag != null) {
            RxHttpUtils.add(tag, d);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        String errorMsg = String.valueOf(e.getMessage());
        if (!isHideToast()) {
            ToastUtils.showShort(errorMsg);
        }
        onError(errorMsg);
    }

    @Override
    public void onComplete() {
    }
}
