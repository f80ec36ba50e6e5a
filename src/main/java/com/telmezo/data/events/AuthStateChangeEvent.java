package com.telmezo.data.events;

public class AuthStateChangeEvent {
	public enum State {
		LOGIN,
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
