/*
 * Lists the signed-in user's played episodes, meaning rows with played_at set, through the shared
 * collection query. When pages is false the offset is 0, so limit 10 returns the first ten rows
 * whatever size is.
 */
package com.telmezo.data.collections.history;

import com.telmezo.data.collections.EpisodesCollectionRepository;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.Episode;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

@Singleton
public class PlayedEpisodesRepository extends EpisodesCollectionRepository {
	@Inject
	public PlayedEpisodesRepository(DatabaseManager database, UserManager userManager) {
		super(database, userManager, "played_at");
	}

	public Observable<List<Episode>> getPlayedEpisodes(int limit, String sorting, int size, boolean pages) {
		return _getEpisodes(limit, sorting, size, pages);
	}
}
