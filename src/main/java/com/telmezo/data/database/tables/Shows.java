/*
 * Maps rows of the Shows table, one per user and show, to Show objects that hold that user's
 * favorite state. getShows and getShow pass the user id and show ids to the inherited _getRows and
 * _getRow, and _read turns the cursor's current row into a Show.
 */
package com.telmezo.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmezo.data.database.Table;
import com.telmezo.data.models.Show;

import java.util.List;

/**
 * The users' favorite state of shows
 */
public class Shows extends Table<Show> {
	/**
	 * The composite primary key allows one row per user and show. Dates are stored in INTEGER
	 * columns and the two flags as INTEGER values.
	 */
	public static final String CREATE = "CREATE TABLE Shows (user_id INTEGER NOT NULL, show_id INTEGER NOT NULL, "
		+ "favorited_at INTEGER, favorited_last_seen_at INTEGER, favorited_last_episode_at INTEGER, "
		+ "favorited_autodownload_enabled INTEGER, favorited_notifications_enabled INTEGER, "
		+ "override_episodes_sorting TEXT, PRIMARY KEY (user_id, show_id))";

	public Shows(SQLiteOpenHelper database) {
		super(database, "Shows", "show_id");
	}

	public List<Show> getShows(int userId, int[] showIds) {
		return _getRows(userId, showIds);
	}

	public Show getShow(int userId, int showId) {
		return _getRow(userId, showId);
	}

	@Override
	protected Show _read(Cursor cursor) {
		Show show = new Show();
		// user_id is not read back, so the Show carries only the show's own columns.
		show.setShowId(cursor.getInt(cursor.getColumnIndexOrThrow("show_id")));
		show.setFavoritedAt(_date(cursor, "favorited_at"));
		show.setFavoritedLastSeenAt(_date(cursor, "favorited_last_seen_at"));
		show.setFavoritedLastEpisodeAt(_date(cursor, "favorited_last_episode_at"));
		// Only a stored 1 reads as enabled; any other integer reads as false.
		show.setFavoritedAutodownloadEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("favorited_autodownload_enabled")) == 1);
		show.setFavoritedNotificationsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("favorited_notifications_enabled")) == 1);
		show.setOverrideEpisodesSorting(cursor.getString(cursor.getColumnIndexOrThrow("override_episodes_sorting")));
		return show;
	}
}
