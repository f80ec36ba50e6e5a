/*
 * Builds a mailto SENDTO intent addressed to the help email held in DataManager's loaded data.
 */
package com.telmezo.custom.support;

import android.content.Intent;
import android.net.Uri;

import com.telmezo.custom.data.DataManager;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

/**
 * Support of this custom app: email to its help address
 */
@Singleton
public class CustomAppSupportManager {
	private final DataManager _dataManager;

	@Inject
	public CustomAppSupportManager(DataManager dataManager) {
		_dataManager = dataManager;
	}

	public Observable<Intent> createSupportEmailIntent() {
		// fromCallable defers the read until subscription, so the address comes from whatever
		// DataManager holds at that moment, not at construction.
		return Observable.fromCallable(new Callable<Intent>() {
			@Override
			public Intent call() {
				return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", _dataManager.getApplication().getHelpEmail(), null));
			}
		});
	}
}
