/*
 * Observer base where subclasses implement only _onNext. Subscription and completion do nothing,
 * and any error is logged under the DefaultObserver tag.
 */
package com.telmezo.data.rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer that logs errors
 */
public abstract class DefaultObserver<T> implements Observer<T> {
	@Override
	public void onSubscribe(Disposable disposable) {
	}

	@Override
	public void onNext(T value) {
		_onNext(value);
	}

	@Override
	public void onError(Throwable e) {
		Log.e("DefaultObserver", "Request failed", e);
	}

	@Override
	public void onComplete() {
	}

	protected abstract void _onNext(T value);
}
