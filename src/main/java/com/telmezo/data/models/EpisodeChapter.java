/*
 * Holds only the chapter id that EpisodeChapterJsonParser reads.
 */
package com.telmezo.data.models;

public class EpisodeChapter {
	private final int _chapterId;

	public EpisodeChapter(int chapterId) {
		_chapterId = chapterId;
	}

	public int getChapterId() {
		return _chapterId;
	}
}
