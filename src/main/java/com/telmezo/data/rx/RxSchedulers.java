/*
 * Names the main-thread and io schedulers in one place, returning the RxAndroid and RxJava
 * defaults.
 */
package com.telmezo.data.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
	public static Scheduler mainThread() {
		return AndroidSchedulers.mainThread();
	}

	public static Scheduler io() {
		return Schedulers.io();
	}
}
