/*
 * Carries the outcome of a DataManager load: the app's data either loaded, or the API marked the
 * app expired.
 */
package com.telmezo.custom.data.events;

public class DataManagerStateChangeEvent {
	public enum State {
		LOADED,
		EXPIRED
	}

	private final State _state;

	public DataManagerStateChangeEvent(State state) {
		_state = state;
	}

	public State getState() {
		return _state;
	}
}
