/*
 * Holds the token and user in memory. login fetches the user for a token and stores both only when
 * that user arrives, reload fetches it again with the stored token, and logout clears both. Each
 * stored user is posted as a LoggedUserUpdatedEvent and each logout as an AuthStateChangeEvent, so
 * listeners follow the sign-in state through the bus.
 */
package com.telmezo.data.managers;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.AuthStateChangeEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.LoggedUserUpdatedEvent;
import com.telmezo.data.models.User;
import com.telmezo.data.repositories.UserRepository;
import com.telmezo.data.rx.DefaultObserver;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Keeps the signed-in user and its token
 */
@Singleton
public class UserManager {
	private final EventBus _bus;
	/**
	 * The repository is fetched through the Provider on each call rather than held directly.
	 */
	private final Provider<UserRepository> _userRepository;
	private ApiToken _token;
	private User _user;

	@Inject
	public UserManager(EventBus bus, Provider<UserRepository> userRepository) {
		_bus = bus;
		_userRepository = userRepository;
	}

	public ApiToken getToken() {
		return _token;
	}

	public User getUser() {
		return _user;
	}

	public boolean isUserLogged() {
		return _user != null;
	}

	public int getLoggedUserId() {
		// Returns 0 when nobody is signed in, so callers such as the offline repository then query
		// with user 0.
		return _user != null ? _user.getUserId() : 0;
	}

	/**
	 * Signs in with a token that a grant gave: loads its user
	 */
	public Observable<User> login(final ApiToken token) {
		// Nothing is stored until the returned Observable is subscribed and emits; a failed lookup
		// leaves the previous token and user in place.
		return _userRepository.get().getMe(token).doOnNext(new Consumer<User>() {
			@Override
			public void accept(User user) {
				_token = token;
				_setUser(user);
			}
		});
	}

	public void reload() {
		// Without a token, either never signed in or signed out, there is nothing to reload.
		if(_token == null) {
			return;
		}
		// DefaultObserver only logs a failure, so the current user stays as it was.
		_userRepository.get().getMe(_token).subscribe(new DefaultObserver<User>() {
			@Override
			protected void _onNext(User user) {
				_setUser(user);
			}
		});
	}

	public void logout() {
		_token = null;
		_user = null;
		_bus.post(EventQueues.AUTH_STATUS_CHANGE, new AuthStateChangeEvent(AuthStateChangeEvent.State.LOGOUT));
	}

	private void _setUser(User user) {
		_user = user;
		_bus.post(EventQueues.LOGGED_USER_UPDATE, new LoggedUserUpdatedEvent(user));
	}
}
