/*
 * Wraps _accept so that any checked or runtime exception is logged instead of reaching the caller;
 * an Error is not caught.
 */
package com.telmezo.data.rx;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Consumer that logs what its handler throws
 */
public abstract class DefaultConsumer<T> implements Consumer<T> {
	@Override
	public void accept(T value) {
		try {
			_accept(value);
		}
		catch(Exception e) {
			Log.e("DefaultConsumer", "Event handling failed", e);
		}
	}

	protected abstract void _accept(T value) throws Exception;
}
