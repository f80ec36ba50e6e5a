/*
 * Lists the signed-in user's liked episodes, meaning rows with liked_at set, ordered by that time.
 * The query runs only on subscription, reading the logged-in user id at that moment.
 */
package com.telmezo.data.collections.likes;

import com.telmezo.data.collections.EpisodesCollectionRepository;
import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.Episode;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

@Singleton
public class LikedEpisodesRepository extends EpisodesCollectionRepository {
	@Inject
	public LikedEpisodesRepository(DatabaseManager database, UserManager userManager) {
		super(database, userManager, "liked_at");
	}

	public Observable<List<Episode>> getLikedEpisodes(int limit, String sorting, int size, boolean pages) {
		return _getEpisodes(limit, sorting, size, pages);
	}
}
