/*
 * Finds downloaded audio in one folder, where each file is named after its episode id. MAP_EPISODE
 * and MAP_PAGER rewrite fetched episodes so they play from the local file when it exists.
 * getOfflineEpisodes lists the folder, loads those episodes from the database for the signed-in
 * user, and sorts them by the files' modification times.
 */
package com.telmezo.data.offline;

import android.content.Context;

import com.telmezo.data.database.DatabaseManager;
import com.telmezo.data.database.tables.Episodes;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The episodes whose audio file is stored on the device, in offline/ of the app's files
 */
@Singleton
public class OfflineEpisodesRepository {
	private final File _folder;
	private final DatabaseManager _database;
	private final UserManager _userManager;

	@Inject
	public OfflineEpisodesRepository(Context context, DatabaseManager database, UserManager userManager) {
		// The folder is not created here, so list() may find nothing there.
		_folder = new File(context.getFilesDir(), "offline");
		_database = database;
		_userManager = userManager;
	}

	/**
	 * Mutates and returns the same episode; an episode without a stored file keeps its remote url.
	 */
	public final Function<Episode, Episode> MAP_EPISODE = new Function<Episode, Episode>() {
		@Override
		public Episode apply(Episode episode) {
			File file = _file(episode.getEpisodeId());
			if(file.exists()) {
				episode.setMediaUrl(file.getAbsolutePath());
			}
			return episode;
		}
	};

	public final Function<ApiPager<Episode>, ApiPager<Episode>> MAP_PAGER = new Function<ApiPager<Episode>, ApiPager<Episode>>() {
		@Override
		public ApiPager<Episode> apply(ApiPager<Episode> episodes) throws Exception {
			// Rewrites each item in place and returns the same pager.
			for(Episode episode : episodes.getItems()) {
				MAP_EPISODE.apply(episode);
			}
			return episodes;
		}
	};

	/**
	 * The user's downloaded episodes by download time, as EpisodesCollectionRepository orders them
	 */
	public Observable<List<Episode>> getOfflineEpisodes(final String sorting, final int size, final boolean pages) {
		return Observable.fromCallable(new Callable<List<Episode>>() {
			@Override
			public List<Episode> call() {
				// list() returns null when the folder is missing, which gives an empty id array.
				String[] names = _folder.list();
				int[] episodeIds = new int[names != null ? names.length : 0];
				for(int i = 0; i < episodeIds.length; i++) {
					// The id is the part of the name before its first dot, so 123.mp3 gives 123.
					episodeIds[i] = Integer.parseInt(names[i].substring(0, names[i].indexOf('.')));
				}

				List<Episode> episodes = ((Episodes)_database.getTable(Episodes.class)).getEpisodes(_userManager.getLoggedUserId(), episodeIds);
				// Only the exact string oldest sorts ascending by time; anything else, null
				// included, sorts newest first.
				final int order = "oldest".equals(sorting) ? 1 : -1;
				Collections.sort(episodes, new Comparator<Episode>() {
					@Override
					public int compare(Episode a, Episode b) {
						// Long.compare avoids the overflow that subtracting two timestamps could
						// hit.
						return order * Long.compare(_file(a.getEpisodeId()).lastModified(), _file(b.getEpisodeId()).lastModified());
					}
				});
				// Copying the sub-list detaches the result from the sorted list.
				return new ArrayList<>(episodes.subList(pages ? Math.min(size, episodes.size()) : 0, episodes.size()));
			}
		});
	}

	private File _file(int episodeId) {
		// Both MAP_EPISODE and the sort look up each stored file here by the name <id>.mp3.
		return new File(_folder, episodeId + ".mp3");
	}
}
