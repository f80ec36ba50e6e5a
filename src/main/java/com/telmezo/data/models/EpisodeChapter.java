package com.telmezo.data.models;

/**
 * A chapter of an episode
 */
public class EpisodeChapter {
	private final int _chapterId;
	private final String _title;

	public EpisodeChapter(int chapterId, String title) {
		_chapterId = chapterId;
		_title = title;
	}

	public int getChapterId() {
		return _chapterId;
	}

	public String getTitle() {
		return _title;
	}
}
