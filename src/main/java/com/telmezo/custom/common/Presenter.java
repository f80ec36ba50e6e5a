/*
 * Binds a subclass's annotated view fields to a root view with ButterKnife, then calls onBind.
 * unbind needs an earlier bind.
 */
package com.telmezo.custom.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Drives the views of a screen
 */
public abstract class Presenter {
	private Unbinder _unbinder;

	public void bind(View view) {
		_unbinder = ButterKnife.bind(this, view);
		onBind();
	}

	public void unbind() {
		_unbinder.unbind();
	}

	protected abstract void onBind();
}
