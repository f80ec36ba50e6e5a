package com.telmezo.data.collections;

import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.database.tables.Episodes;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.Episode;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The signed-in user's episodes whose time column is set
 */
public abstract class EpisodesCollectionRepository {
	private final DatabaseManager _database;
	private final UserManager _userManager;
	private final String _timeColumn;

	protected EpisodesCollectionRepository(DatabaseManager database, UserManager userManager, String timeColumn) {
		_database = database;
		_userManager = userManager;
		_timeColumn = timeColumn;
	}

	/**
	 * At most limit episodes by the time, "oldest" first, else newest; with pages, those after the
	 * size that the caller holds
	 */
	protected Observable<List<Episode>> _getEpisodes(final int limit, final String sorting, final int size, final boolean pages) {
		return Observable.fromCallable(new Callable<List<Episode>>() {
			@Override
			public List<Episode> call() {
				return ((Episodes)_database.getTable(Episodes.class))
					.getCollection(_userManager.getLoggedUserId(), _timeColumn, sorting, limit, pages ? size : 0);
			}
		});
	}
}
