package com.telmezo.data.repositories;

import android.content.ContentValues;

import com.telmezo.custom.AppTestBase;
import com.telmezo.custom.Application;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.UserCollection;
import com.telmezo.data.models.UserCollection.Type;
import com.telmezo.data.repositories.EpisodeRepository.EpisodeExport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import static com.telmezo.data.repositories.RemoteRepositoriesTest.ids;
import static com.telmezo.data.repositories.RemoteRepositoriesTest.show;
import static org.junit.Assert.*;

public class LocalStateTest extends AppTestBase {
	private final EpisodeRepository _episodes = Application.injector().episodeRepository();

	@Before
	public void storeRows() {
		signIn();
		_insert("Episodes", "user_id", 1, "episode_id", 101, "liked_at", 1000, "bookmarked_at", 1000, "played_at", 3000, "played_last_position", 42);
		_insert("Episodes", "user_id", 1, "episode_id", 102, "liked_at", 3000, "played_at", 1000);
		_insert("Episodes", "user_id", 1, "episode_id", 103, "liked_at", 2000);
		_insert("Episodes", "user_id", 2, "episode_id", 201, "bookmarked_at", 9000);
		_insert("Shows", "user_id", 1, "show_id", 10, "favorited_at", 7000, "favorited_notifications_enabled", 1, "override_episodes_sorting", "oldest");
	}

	private static void _insert(String table, Object... keysAndValues) {
		ContentValues values = new ContentValues();
		for(int i = 0; i < keysAndValues.length; i += 2) {
			values.put((String)keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		}
		Application.injector().databaseManager().getWritableDatabase().insert(table, null, values);
	}

	private static File _download(int episodeId, long time) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/" + episodeId + ".mp3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		file.setLastModified(time);
		return file;
	}

	private List<Integer> _collection(Type type, int limit, String sorting, int size, boolean pages) {
		ApiPager<Episode> pager = Application.injector().userCollectionsRepository().getCollectionEpisodes(new UserCollection(type), limit, sorting, size, pages).blockingFirst();
		return ids(pager);
	}

	@Test
	public void storedRowsOverwriteApiValues() throws Exception {
		Episode episode = _episodes.getEpisode(101, EnumSet.of(EpisodeExport.SHOW)).blockingFirst();
		assertEquals(1000, episode.getLikedAt().getTime());
		assertEquals(42, (int)episode.getPlayedLastPosition());
		assertEquals(7000, episode.getShow().getFavoriteAt().getTime());
		assertTrue(episode.getShow().isFavoriteNotificationsEnabled());
		assertEquals("oldest", episode.getShow().getOverrideEpisodesSorting());

		List<Episode> pager = _episodes.getShowEpisodes(show(10), false, false, "oldest", 10).blockingFirst().getItems();
		assertEquals(3000, pager.get(1).getLikedAt().getTime());
		assertNull(pager.get(1).getBookmarkedAt());
		assertEquals(7000, pager.get(2).getShow().getFavoriteAt().getTime());

		Episode local = new Episode();
		local.setEpisodeId(103);
		local.setBookmarkedAt(new Date(5));
		assertNull(_episodes.mapEpisodeActions(local).blockingFirst().getBookmarkedAt());
		local.setEpisodeId(201);
		local.setBookmarkedAt(new Date(5));
		assertEquals(5, _episodes.MAP_EPISODES.apply(Arrays.asList(local)).get(0).getBookmarkedAt().getTime());
	}

	@Test
	public void downloadedFileTakesPrecedence() throws Exception {
		File file = _download(101, 1000);
		assertEquals(file.getAbsolutePath(), _episodes.getEpisode(101).blockingFirst().getMediaUrl());
		assertEquals(file.getAbsolutePath(), _episodes.getShowEpisodes(show(10), false, false, "oldest", 10).blockingFirst().getItems().get(0).getMediaUrl());
		assertTrue(_episodes.getEpisode(102).blockingFirst().getMediaUrl().startsWith("http"));
	}

	@Test
	public void collectionsListTheUsersRows() throws Exception {
		assertEquals(Arrays.asList(102, 103), _collection(Type.LIKED_EPISODES, 2, null, 0, false));
		assertEquals(Arrays.asList(101, 103), _collection(Type.LIKED_EPISODES, 2, "oldest", 0, false));
		assertEquals(Arrays.asList(101), _collection(Type.LIKED_EPISODES, 2, null, 2, true));
		assertEquals(Arrays.asList(101), _collection(Type.BOOKMARKED_EPISODES, 10, null, 0, false));
		assertEquals(Arrays.asList(101, 102), _collection(Type.PLAYED_EPISODES, 10, null, 0, false));

		_download(102, 1000);
		_download(101, 2000);
		_download(201, 3000);
		assertEquals(Arrays.asList(101, 102), _collection(Type.OFFLINE_EPISODES, 0, null, 0, false));
		assertEquals(Arrays.asList(101), _collection(Type.OFFLINE_EPISODES, 0, "oldest", 1, true));
	}
}
