/*
 * Mutable holder filled from two sources. The Shows table sets the id and the favorite fields,
 * while EpisodeJsonParser sets only the id and title. Any field a source lacks keeps its default:
 * null for objects, false for the flags.
 */
package com.telmezo.data.models;

import java.util.Date;

/**
 * A show, with the signed-in user's favorite state on it
 */
public class Show {
	private int _showId;
	private String _title;
	private Date _favoritedAt;
	private Date _favoritedLastSeenAt;
	private Date _favoritedLastEpisodeAt;
	/**
	 * These flags are stored in the table as INTEGER, and only 1 reads back as true.
	 */
	private boolean _favoritedAutodownloadEnabled;
	private boolean _favoritedNotificationsEnabled;
	/**
	 * Read as raw text from the table; a NULL column gives null.
	 */
	private String _overrideEpisodesSorting;

	public int getShowId() {
		return _showId;
	}

	public void setShowId(int showId) {
		_showId = showId;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public Date getFavoriteAt() {
		return _favoritedAt;
	}

	public void setFavoritedAt(Date favoritedAt) {
		_favoritedAt = favoritedAt;
	}

	public Date getFavoriteLastSeenAt() {
		return _favoritedLastSeenAt;
	}

	public void setFavoritedLastSeenAt(Date favoritedLastSeenAt) {
		_favoritedLastSeenAt = favoritedLastSeenAt;
	}

	public Date getFavoriteLastEpisodeAt() {
		return _favoritedLastEpisodeAt;
	}

	public void setFavoritedLastEpisodeAt(Date favoritedLastEpisodeAt) {
		_favoritedLastEpisodeAt = favoritedLastEpisodeAt;
	}

	public boolean isFavoriteAutodownloadEnabled() {
		return _favoritedAutodownloadEnabled;
	}

	public void setFavoritedAutodownloadEnabled(boolean enabled) {
		_favoritedAutodownloadEnabled = enabled;
	}

	public boolean isFavoriteNotificationsEnabled() {
		return _favoritedNotificationsEnabled;
	}

	public void setFavoritedNotificationsEnabled(boolean enabled) {
		_favoritedNotificationsEnabled = enabled;
	}

	public String getOverrideEpisodesSorting() {
		return _overrideEpisodesSorting;
	}

	public void setOverrideEpisodesSorting(String sorting) {
		_overrideEpisodesSorting = sorting;
	}
}
