/*
 * Maps the Episodes table to Episode objects. Each row belongs to one user and episode, with a
 * title, the times the episode was liked, bookmarked, played and auto-downloaded, and the last
 * played position. Lookups by episode ids go through Table. getCollection lists the user's
 * episodes with a given time column set, which the collection repositories use.
 */
package com.telmezo.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmezo.data.database.Table;
import com.telmezo.data.models.Episode;

import java.util.List;

/**
 * The users' episodes: liked, bookmarked, played and downloaded state
 */
public class Episodes extends Table<Episode> {
	/**
	 * Time columns hold the epoch milliseconds that Table._date reads. The composite key allows
	 * one row per user and episode.
	 */
	public static final String CREATE = "CREATE TABLE Episodes (user_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, "
		+ "title TEXT, liked_at INTEGER, bookmarked_at INTEGER, "
		+ "played_at INTEGER, played_last_position INTEGER, auto_downloaded_at INTEGER, PRIMARY KEY (user_id, episode_id))";

	public Episodes(SQLiteOpenHelper database) {
		super(database, "Episodes", "episode_id");
	}

	public List<Episode> getEpisodes(int userId, int[] episodeIds) {
		return _getRows(userId, episodeIds);
	}

	public Episode getEpisode(int userId, int episodeId) {
		return _getRow(userId, episodeId);
	}

	/**
	 * The user's episodes whose time column is set, ordered by it
	 */
	public List<Episode> getCollection(int userId, String timeColumn, String sorting, int limit, int offset) {
		// limit and offset are bound as arguments, while the column and direction go into the SQL
		// text. For example, user 3, played_at, any sorting but "oldest", limit 10 and offset 10
		// give "ORDER BY played_at DESC LIMIT ? OFFSET ?" with args 3, 10, 10.
		return _query("SELECT * FROM Episodes WHERE user_id = ? AND " + timeColumn + " IS NOT NULL ORDER BY "
				+ timeColumn + ("oldest".equals(sorting) ? " ASC" : " DESC") + " LIMIT ? OFFSET ?",
			String.valueOf(userId), String.valueOf(limit), String.valueOf(offset));
	}

	@Override
	protected Episode _read(Cursor cursor) {
		Episode episode = new Episode();
		episode.setEpisodeId(cursor.getInt(cursor.getColumnIndexOrThrow("episode_id")));
		episode.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		episode.setLikedAt(_date(cursor, "liked_at"));
		episode.setBookmarkedAt(_date(cursor, "bookmarked_at"));
		episode.setPlayedAt(_date(cursor, "played_at"));
		int position = cursor.getColumnIndexOrThrow("played_last_position");
		// Checked for NULL first, so an unset position stays null instead of reading as a number.
		episode.setPlayedLastPosition(cursor.isNull(position) ? null : cursor.getInt(position));
		episode.setAutoDownloadedAt(_date(cursor, "auto_downloaded_at"));
		return episode;
	}
}
