/*
 * Started service that owns the playback notification module. It creates the module and its
 * channel, forwards every start command to it, and tears it down on destroy. START_STICKY asks the
 * system to recreate the service after it is killed. onBind returns null, so the service cannot be
 * bound.
 */
package com.telmezo.custom.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmezo.custom.Application;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;

/**
 * Hosts the system notification modules and hands them the intents that their buttons send
 */
public class SystemNotificationsService extends Service {
	private PlaybackSystemNotificationModule _playbackModule;

	@Override
	public void onCreate() {
		super.onCreate();
		_playbackModule = new PlaybackSystemNotificationModule(this, "playback", 1, Application.injector().imageLoader());
		_playbackModule.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_playbackModule.onIntent(intent, flags, startId);
		// A service recreated because of START_STICKY can be started with a null intent, which
		// onIntent then receives.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		_playbackModule.onDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
