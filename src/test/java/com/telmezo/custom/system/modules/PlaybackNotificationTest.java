/*
 * Drives PlaybackManager and checks the notification that SystemNotificationsService shows for it
 * under id 1. Each test builds the service from the intent the app queued when starting it. _press
 * sends a button's PendingIntent, and _deliver feeds the resulting service intent into
 * onStartCommand before draining the main looper. The tests cover the content and buttons as
 * playback changes, button and content taps reaching playback and the player screen, and a module
 * whose session gives no token.
 */
package com.telmezo.custom.system.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmezo.custom.AppTestBase;
import com.telmezo.custom.Application;
import com.telmezo.custom.player.PlayerActivity;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.models.Episode;
import com.telmezo.data.playback.PlaybackManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackNotificationTest extends AppTestBase {
	private final PlaybackManager _playback = Application.injector().playbackManager();
	private ServiceController<SystemNotificationsService> _service;
	private List<Episode> _episodes;

	@Before
	public void createService() {
		// The controller is only created here; commands reach it later through _deliver.
		_service = Robolectric.buildService(SystemNotificationsService.class, shadowOf(getApplication()).getNextStartedService()).create();
		_episodes = sampleEpisodes();
	}

	private static NotificationManager _notifications() {
		return getApplication().getSystemService(NotificationManager.class);
	}

	private Notification _shown() {
		// Reads the notification posted under id 1; the result is null when none is shown.
		return shadowOf(_notifications()).getNotification(1);
	}

	private static String _buttons(Notification notification) {
		// Titles joined by commas in their notification order, for example Pause,Next episode.
		return Arrays.stream(notification.actions).map(action -> action.title).collect(Collectors.joining(","));
	}

	private void _press(String button) throws Exception {
		for(Notification.Action action : _shown().actions) {
			if(action.title.equals(button)) {
				// Sending the PendingIntent only queues a service start under Robolectric; nothing
				// runs until _deliver.
				action.actionIntent.send();
			}
		}
		_deliver();
	}

	private void _deliver() {
		// Hands the newest queued start intent to the service, then idles so its effects reach the
		// notification.
		_service.withIntent(shadowOf(getApplication()).getNextStartedService()).startCommand(0, 1);
		idle();
	}

	@Test
	public void notificationFollowsPlayback() {
		// Loading at index 0 prepares the first episode, and idling lets the prepared callback
		// start it.
		_playback.load(_episodes, 0);
		idle();
		Notification playing = shadowOf(_service.get()).getLastForegroundNotification();
		assertEquals("Coffee first", playing.extras.get(Notification.EXTRA_TITLE));
		assertEquals("Morning Notes", playing.extras.get(Notification.EXTRA_TEXT));
		// The first episode has no previous one, so only Pause and Next episode appear.
		assertEquals("Pause,Next episode", _buttons(playing));
		// The compact view shows only the Pause button, at action index 0.
		assertArrayEquals(new int[] {0}, playing.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
		assertNotNull(playing.extras.get(Notification.EXTRA_MEDIA_SESSION));
		assertEquals(Color.parseColor("#00796B"), playing.color);
		assertEquals(NotificationManager.IMPORTANCE_LOW, _notifications().getNotificationChannel(playing.getChannelId()).getImportance());
		assertEquals(48, playing.getLargeIcon().getBitmap().getWidth());
		// The foreground notification and the one now shown under id 1 carry large icons of
		// different widths, 48 and 32.
		assertEquals(32, _shown().getLargeIcon().getBitmap().getWidth());

		_playback.pause();
		idle();
		// Pausing takes the service out of the foreground while the notification stays, no longer
		// ongoing.
		assertTrue(shadowOf(_service.get()).isForegroundStopped());
		assertEquals("Play,Next episode", _buttons(_shown()));
		assertEquals(0, _shown().flags & Notification.FLAG_ONGOING_EVENT);

		_playback.moveNext();
		idle();
		assertEquals("Rain on the window", _shown().extras.get(Notification.EXTRA_TITLE));
		// After the move, Previous episode sits at index 0, so the play or pause button moves to
		// compact index 1.
		assertArrayEquals(new int[] {1}, _shown().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

		// With every sample episode registered as 1000 ms long, five seconds of looper time let
		// playback run through the queue; once it stops, nothing is left under id 1.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(_shown());
	}

	@Test
	public void buttonsReachTheService() throws Exception {
		// Starting at index 1 gives both a previous and a next episode.
		_playback.load(_episodes, 1);
		idle();
		_press("Pause");
		assertFalse(_playback.isPlaying());
		_press("Play");
		assertTrue(_playback.isPlaying());
		_press("Next episode");
		// Index 2 is the last sample episode, so Next episode is gone.
		assertEquals("Previous episode,Pause", _buttons(_shown()));
		_press("Previous episode");
		// Two steps back from index 2 reach index 0, the first episode.
		_press("Previous episode");
		assertEquals("Coffee first", _playback.getCurrentContentTitle());

		// Tapping the notification also goes through the service, which starts PlayerActivity.
		_shown().contentIntent.send();
		_deliver();
		Intent open = shadowOf(getApplication()).getNextStartedActivity();
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and it
		// must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
		ViewGroup content = Robolectric.buildActivity(PlayerActivity.class, open).setup().get().findViewById(android.R.id.content);
		// The player screen's first view shows the episode title and the show title on two lines.
		assertEquals("Coffee first\nMorning Notes", ((TextView)content.getChildAt(0)).getText().toString());
	}

	@Test
	public void nullIntentAndUntitledEpisodeWithoutSession() {
		// A null intent must not post a notification.
		_service.get().onStartCommand(null, 0, 1);
		assertNull(_shown());

		SystemNotificationsService service = Robolectric.buildService(SystemNotificationsService.class).get();
		// Builds the module by hand on a second service so that its session manager can be
		// swapped.
		PlaybackSystemNotificationModule module = new PlaybackSystemNotificationModule(service, "playback", 1, null);
		module.onCreate();
		// Replaced after onCreate with a manager whose session token is null, to check a
		// notification without a media session.
		module._playbackMediaSessionManager = new PlaybackMediaSessionManager(service) {
			@Override
			public MediaSessionCompat.Token getSessionToken() {
				return null;
			}
		};
		// An episode with only a media url: no title and no show.
		Episode untitled = new Episode();
		untitled.setMediaUrl(_episodes.get(0).getMediaUrl());
		_playback.load(Arrays.asList(untitled), 0);
		idle();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// With no title the notification falls back to Loading…, and a one-item queue offers only
		// Pause.
		assertEquals("Loading…", notification.extras.get(Notification.EXTRA_TITLE));
		assertEquals("Pause", _buttons(notification));
		assertNull(notification.extras.get(Notification.EXTRA_MEDIA_SESSION));
	}
}
