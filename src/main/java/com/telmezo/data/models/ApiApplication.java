/*
 * Immutable pair of an OAuth client id and secret, set once at construction and read through its
 * getters.
 */
package com.telmezo.data.models;

/**
 * OAuth client of this app
 */
public class ApiApplication {
	private final String _clientId;
	private final String _clientSecret;

	public ApiApplication(String clientId, String clientSecret) {
		_clientId = clientId;
		_clientSecret = clientSecret;
	}

	public String getClientId() {
		return _clientId;
	}

	public String getClientSecret() {
		return _clientSecret;
	}
}
