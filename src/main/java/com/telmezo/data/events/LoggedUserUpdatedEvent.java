/*
 * Carries the user that UserManager has just stored as signed in.
 */
package com.telmezo.data.events;

import com.telmezo.data.models.User;

public class LoggedUserUpdatedEvent {
	private final User _user;

	public LoggedUserUpdatedEvent(User user) {
		_user = user;
	}

	public User getUser() {
		return _user;
	}
}
