/*
 * Shared queue keys for the event bus: posters and subscribers meet on the same static instance,
 * one per event type.
 */
package com.telmezo.data.events;

import com.telmezo.data.bus.EventBus;

public class EventQueues {
	public static final EventBus.Queue<PlaybackSessionStateChangeEvent> PLAYBACK_SESSION_STATE_CHANGE = new EventBus.Queue<>();
	public static final EventBus.Queue<LoggedUserUpdatedEvent> LOGGED_USER_UPDATE = new EventBus.Queue<>();
	public static final EventBus.Queue<AuthStateChangeEvent> AUTH_STATUS_CHANGE = new EventBus.Queue<>();
}
