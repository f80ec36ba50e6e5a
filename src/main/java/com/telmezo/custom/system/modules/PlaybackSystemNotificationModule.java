/*
 * Keeps a playback notification in sync with the playback manager while running inside a
 * notification service. onCreate injects dependencies, builds five PendingIntents that point back
 * at the service with distinct action strings, sets the initial foreground state from whether
 * playback is running, and subscribes to playback session events on the main thread. Button taps
 * come back through onIntent, which maps each action to a playback manager call or to opening the
 * player. Each state event rebuilds the notification from scratch, so its buttons and ongoing flag
 * reflect the state at that moment. onDestroy disposes the subscription before the base teardown.
 */
package com.telmezo.custom.system.modules;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;

import com.telmezo.custom.Application;
import com.telmezo.custom.common.NavigationHelper;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

public class PlaybackSystemNotificationModule extends BaseSystemNotificationModule {

	// Dependencies
	@Inject DataManager _dataManager;
	@Inject PlaybackManager _playbackManager;
	@Inject PlaybackMediaSessionManager _playbackMediaSessionManager;
	@Inject EventBus _bus;
	@Inject ImageLoader _imageLoader;

	// State
	private PendingIntent _nextIntent;
	private PendingIntent _previousIntent;
	private PendingIntent _pauseIntent;
	private PendingIntent _playIntent;
	private PendingIntent _openIntent;
	private Disposable _subscription;
	
	/**
	 * Constructor
	 */
	public PlaybackSystemNotificationModule(SystemNotificationsService service, String channelId, int notificationId, ImageLoader imageLoader) {
		super(service, channelId, notificationId, imageLoader, R.drawable.player_mini_placeholder_48dp);
	}
	
	/**
	 * Initialize the module
	 */
	@Override
	public void onCreate() {
		// The base setup runs first, and injection follows it; injection must come before the
		// intents and the isPlaying check below, because every @Inject field stays null until
		// then.
		super.onCreate();
		
		// Inject dependencies
		Application.injector().inject(this);
		
		// Create the intents
		_pauseIntent = PendingIntent.getService(getService(), 0,
				new Intent("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE", null, getService(), getServiceClass()),
	            PendingIntent.FLAG_UPDATE_CURRENT);

		// All five PendingIntents share request code 0 with FLAG_UPDATE_CURRENT. They stay
		// separate only because each Intent has a different action; two intents that differed in
		// extras alone would resolve to the same PendingIntent.
		_playIntent = PendingIntent.getService(getService(), 0,
				new Intent("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY", null, getService(), getServiceClass()),
	            PendingIntent.FLAG_UPDATE_CURRENT);

		_previousIntent = PendingIntent.getService(getService(), 0,
				new Intent("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PREV", null, getService(), getServiceClass()),
	            PendingIntent.FLAG_UPDATE_CURRENT);

		_nextIntent = PendingIntent.getService(getService(), 0,
				new Intent("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT", null, getService(), getServiceClass()),
	            PendingIntent.FLAG_UPDATE_CURRENT);

		// The content tap is also sent to the service rather than to an activity, and onIntent
		// then calls NavigationHelper.openPlayer.
		_openIntent = PendingIntent.getService(getService(), 0,
				new Intent("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN", null, getService(), getServiceClass()),
	            PendingIntent.FLAG_UPDATE_CURRENT);

		// Enter in the foreground state if playing
		if(_playbackManager.isPlaying()) {
			enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
		}
		else {
			// Not playing at creation is handled like STOPPED in the event handler, with the same
			// true argument, whereas PAUSED passes false and then refreshes the notification.
			exitForeground(true);
		}
		
		// Subscribe to events
		_subscription = _bus.queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE)
			.observeOn(RxSchedulers.mainThread())
			.subscribe(new HandlePlaybackSessionChange());
	}

	/**
	 * Handle the intent
	 */
	@Override
	public void onIntent(Intent intent, int flags, int startId) {
		// A null intent gives a null action, and the constant-first equals calls then match
		// nothing, so null and unknown actions are ignored.
		super.onIntent(intent, flags, startId);

		// Get the action
		String action = intent != null ? intent.getAction() : null;

		// Move next
		if("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT".equals(action)) {
			_playbackManager.moveNext();
		}
		// Move prev
		else if("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PREV".equals(action)) {
			_playbackManager.movePrev();
		}
		// Play
		else if("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY".equals(action)) {
			_playbackManager.play();
		}
		// Pause
		else if("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE".equals(action)) {
			_playbackManager.pause();
		}
		// Open
		else if("com.telmezo.custom.prod.app_c_47678.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN".equals(action)) {
			NavigationHelper.openPlayer(getService());
		}
	}

	/**
	 * Destroy the module
	 */
	@Override
	public void onDestroy() {

		// Un-subscribe to events
		if(_subscription != null) {
			_subscription.dispose();
			// Clearing the field makes a second onDestroy skip the dispose, and disposing before
			// super.onDestroy stops event handling before the base module tears down.
			_subscription = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Get the notification channel (Android 8+)
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.O)
	protected NotificationChannel getNotificationChannel() {
		// NotificationChannel exists only from API 26, so this method must run only on Android 8
		// and later.
		String channelId = getNotificationChannelId();
		String channelName = getResources().getString(R.string.notification_category_playback_name);
		String channelDescription = getResources().getString(R.string.notification_category_playback_description);

		// Low importance lets the channel show the notification without making a sound.
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		channel.setDescription(channelDescription);

		return channel;
	}

	/**
	 * Builds a new builder on every call, with actions in a fixed order: previous (only if
	 * allowed), then play or pause, then next (only if allowed). The compact-view index below
	 * depends on this order.
	 */
	private NotificationCompat.Builder _createNotificationBuilder() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getService(), getNotificationChannelId());
		Resources resources = getService().getResources();

		// Add actions
		
		// Prev
		if (_playbackManager.canMovePrev()) {
			builder.addAction(
				R.drawable.ic_skip_previous_white_24dp,
				resources.getString(R.string.action_playback_prev_episode),
				_previousIntent);
		}

		// Play or pause
		if(_playbackManager.isPlaying()) {
			builder.addAction(R.drawable.ic_pause_white_24dp,
				resources.getString(R.string.action_pause),
				_pauseIntent);
		}
		else {
			builder.addAction(R.drawable.ic_play_arrow_white_24dp,
				resources.getString(R.string.action_play),
				_playIntent);
		}

		// Next
		if (_playbackManager.canMoveNext()) {
			builder.addAction(R.drawable.ic_skip_next_white_24dp,
				resources.getString(R.string.action_playback_next_episode),
			    _nextIntent);
		}

		// Get values
		String contentTitle = _playbackManager.getCurrentContentTitle();
		// A null title falls back to the loading string, so a notification shown before content
		// details arrive reads as loading; the subtitle is passed through as is, null included.
		String contentText = _playbackManager.getCurrentContentSubtitle();
		String loadingText = getResources().getString(R.string.common_loading);
		// A null application makes setColor fall back to the R.color.primary resource. setOngoing
		// follows isPlaying, so the notification can be swiped away only while playback is not
		// running.
		UserApplication application = _dataManager.getApplication();
		
		// Configure the builder
		builder
				.setSmallIcon(R.drawable.ic_headset_white_24dp)
				.setColor(application != null ? application.getPrimaryColor() : ContextCompat.getColor(getService(), R.color.primary))
				.setContentIntent(_openIntent)
				.setContentTitle(contentTitle != null ? contentTitle : loadingText)
				.setContentText(contentText)
				.setWhen(0)
				.setOngoing(_playbackManager.isPlaying());

		MediaSessionCompat.Token token = _playbackMediaSessionManager.getSessionToken();
		// Without a session token the notification keeps its actions but gets no MediaStyle and no
		// public visibility.
		if (token != null) {
			builder
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setStyle(new MediaStyle()
							.setShowActionsInCompactView(_playbackManager.canMovePrev() ? 1 : 0)
							.setMediaSession(token));
		}

		return builder;
	}

	private void _showNotification() {	
		// Unlike enterForeground, this only posts the notification and leaves the foreground state
		// unchanged.
		show(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
	}

	private void _updateNotification() {
		// Refreshes only when the base reports the notification visible and content is loaded, so
		// UPDATED or PAUSED events never bring back a notification that was removed.
		if(isVisible() && _playbackManager.isLoaded()) {
			_showNotification();
		}
	}

	/**
	 * Event consumer for playback state changes
	 */
	private class HandlePlaybackSessionChange extends DefaultConsumer<PlaybackSessionStateChangeEvent> {
		@Override protected void _accept(PlaybackSessionStateChangeEvent event) {
			switch(event.getState()) {
				case PLAYING:
					// Each PLAYING event rebuilds the notification and enters the foreground
					// again, which also swaps the play button for pause.
					enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
					break;
				case PAUSED:
					// Leaves the foreground with false and then refreshes, so the notification
					// switches to the play button and becomes non-ongoing.
					exitForeground(false);
					_updateNotification();
					break;
				case STOPPED:
					// STOPPED leaves the foreground with true and does not refresh the
					// notification.
					exitForeground(true);
					break;
				case UPDATED:
					_updateNotification();
					break;
				// Any other state leaves the notification untouched.
				default:
					break;
			}
		}
	}
}
