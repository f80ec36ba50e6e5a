package com.telmezo.data.api;

/**
 * OAuth access token given by a grant
 */
public class ApiToken {
	private final String _accessToken;

	public ApiToken(String accessToken) {
		_accessToken = accessToken;
	}

	public String getAccessToken() {
		return _accessToken;
	}
}
