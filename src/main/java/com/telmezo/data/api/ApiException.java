package com.telmezo.data.api;

/**
 * An error answered by the API: the error code and its description
 */
public class ApiException extends Exception {
	private final String _error;

	public ApiException(String error, String description) {
		super(description);
		_error = error;
	}

	public String getError() {
		return _error;
	}
}
