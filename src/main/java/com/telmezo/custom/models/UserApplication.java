package com.telmezo.custom.models;

/**
 * This custom app's data: its colour, its help email and whether it has expired
 */
public class UserApplication {
	private final int _primaryColor;
	private final String _helpEmail;
	private final boolean _expired;

	public UserApplication(int primaryColor, String helpEmail, boolean expired) {
		_primaryColor = primaryColor;
		_helpEmail = helpEmail;
		_expired = expired;
	}

	public int getPrimaryColor() {
		return _primaryColor;
	}

	public String getHelpEmail() {
		return _helpEmail;
	}

	public boolean isExpired() {
		return _expired;
	}
}
