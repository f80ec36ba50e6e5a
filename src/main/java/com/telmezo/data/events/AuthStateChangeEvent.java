/*
 * Event posted on the auth status queue; its only state, LOGOUT, marks a sign-out.
 */
package com.telmezo.data.events;

public class AuthStateChangeEvent {
	public enum State {
		LOGOUT
	}

	private final State _state;

	public AuthStateChangeEvent(State state) {
		_state = state;
	}

	public State getState() {
		return _state;
	}
}
