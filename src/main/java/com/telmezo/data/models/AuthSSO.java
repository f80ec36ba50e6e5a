package com.telmezo.data.models;

/**
 * A url that signs the user in, then goes to the redirect
 */
public class AuthSSO {
	private final String _url;

	public AuthSSO(String url) {
		_url = url;
	}

	public String getUrl() {
		return _url;
	}
}
