package com.telmezo.data.models;

/**
 * A user; the terms url is set while updated terms wait to be accepted
 */
public class User {
	private final int _userId;
	private final String _acceptLatestTosUrl;

	public User(int userId, String acceptLatestTosUrl) {
		_userId = userId;
		_acceptLatestTosUrl = acceptLatestTosUrl;
	}

	public int getUserId() {
		return _userId;
	}

	public String getAcceptLatestTosUrl() {
		return _acceptLatestTosUrl;
	}
}
