/*
 * Holds the access token that ApiClient sends as a Bearer Authorization header.
 */
package com.telmezo.data.api;

public class ApiToken {
	private final String _accessToken;

	public ApiToken(String accessToken) {
		_accessToken = accessToken;
	}

	public String getAccessToken() {
		return _accessToken;
	}
}
