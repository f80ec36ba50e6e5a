/*
 * Mutable holder for an episode, filled in by EpisodeJsonParser. OfflineEpisodesRepository later
 * replaces the media url with a local path when the audio file is stored on the device.
 */
package com.telmezo.data.models;

import java.util.Date;
import java.util.List;

/**
 * An episode of a show, with the signed-in user's own state on it
 */
public class Episode {
	private int _episodeId;
	/**
	 * Has a setter but no getter here; the parser sets it from show_id, which defaults to 0.
	 */
	private int _showId;
	/**
	 * Set only when the JSON carried a show object, and then it holds just that show's id and
	 * title.
	 */
	private Show _show;
	private String _title;
	private String _imageUrl;
	private String _mediaUrl;
	/**
	 * Null unless the JSON carried a segments array.
	 */
	private List<String> _segments;
	/**
	 * Each of these dates stays null until the user state it records is set.
	 */
	private Date _likedAt;
	private Date _bookmarkedAt;
	private Date _playedAt;
	/**
	 * An Integer, so that null can mean no saved position, distinct from a position of 0.
	 */
	private Integer _playedLastPosition;
	private Date _autoDownloadedAt;

	public int getEpisodeId() {
		return _episodeId;
	}

	public void setEpisodeId(int episodeId) {
		_episodeId = episodeId;
	}

	public void setShowId(int showId) {
		_showId = showId;
	}

	public Show getShow() {
		return _show;
	}

	public void setShow(Show show) {
		_show = show;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		_imageUrl = imageUrl;
	}

	/**
	 * The audio: a remote url, or the local file of a downloaded episode
	 */
	public String getMediaUrl() {
		return _mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		_mediaUrl = mediaUrl;
	}

	public List<String> getSegments() {
		return _segments;
	}

	public void setSegments(List<String> segments) {
		_segments = segments;
	}

	public Date getLikedAt() {
		return _likedAt;
	}

	public void setLikedAt(Date likedAt) {
		_likedAt = likedAt;
	}

	public Date getBookmarkedAt() {
		return _bookmarkedAt;
	}

	public void setBookmarkedAt(Date bookmarkedAt) {
		_bookmarkedAt = bookmarkedAt;
	}

	public Date getPlayedAt() {
		return _playedAt;
	}

	public void setPlayedAt(Date playedAt) {
		_playedAt = playedAt;
	}

	public Integer getPlayedLastPosition() {
		return _playedLastPosition;
	}

	public void setPlayedLastPosition(Integer playedLastPosition) {
		_playedLastPosition = playedLastPosition;
	}

	public Date getAutoDownloadedAt() {
		return _autoDownloadedAt;
	}

	public void setAutoDownloadedAt(Date autoDownloadedAt) {
		_autoDownloadedAt = autoDownloadedAt;
	}
}
