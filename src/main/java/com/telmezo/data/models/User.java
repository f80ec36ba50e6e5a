package com.telmezo.data.models;

/**
 * A user; the terms url is set while updated terms wait to be accepted
 */
public class User {
	private final int _userId;
	private final String _fullname;
	private final String _acceptLatestTosUrl;

	public User(int userId, String fullname, String acceptLatestTosUrl) {
		_userId = userId;
		_fullname = fullname;
		_acceptLatestTosUrl = acceptLatestTosUrl;
	}

	public int getUserId() {
		return _userId;
	}

	public String getFullname() {
		return _fullname;
	}

	public String getAcceptLatestTosUrl() {
		return _acceptLatestTosUrl;
	}
}
