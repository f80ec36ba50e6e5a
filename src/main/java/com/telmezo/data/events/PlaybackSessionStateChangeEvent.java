/*
 * Posted by PlaybackManager when playback starts, pauses, moves to another episode or ends after
 * the queue.
 */
package com.telmezo.data.events;

public class PlaybackSessionStateChangeEvent {
	public enum State {
		PLAYING,
		PAUSED,
		UPDATED,
		STOPPED
	}

	private final State _state;

	public PlaybackSessionStateChangeEvent(State state) {
		_state = state;
	}

	public State getState() {
		return _state;
	}
}
