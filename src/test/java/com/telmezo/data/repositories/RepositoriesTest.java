/*
 * Tests for the user, episode and collection repositories against the HTTP API served for
 * AppTestBase (_stub). They cover the OAuth grants and their errors, blocking and SSO redirects,
 * episode lookups with their export options, paging, and message posting, deletion and reporting.
 * Later tests write rows straight into the local database and create files in the offline folder,
 * then check that those values replace what the API returned and drive the user collections.
 */
package com.telmezo.data.repositories;

import android.content.ContentValues;

import com.telmezo.custom.AppTestBase;
import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiException;
import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.ApiApplication;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.Show;
import com.telmezo.data.models.User;
import com.telmezo.data.models.UserCollection;
import com.telmezo.data.models.UserCollection.Type;
import com.telmezo.data.repositories.EpisodeRepository.EpisodeExport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Observable;

import static org.junit.Assert.*;

public class RepositoriesTest extends AppTestBase {
	private final UserRepository _users = Application.injector().userRepository();
	private final EpisodeRepository _episodes = Application.injector().episodeRepository();

	private static Show show(int showId) {
		Show show = new Show();
		show.setShowId(showId);
		return show;
	}

	private static List<Integer> ids(ApiPager<Episode> pager) {
		return pager.getItems().stream().map(Episode::getEpisodeId).collect(Collectors.toList());
	}

	private User _me(Observable<ApiToken> grant) {
		return _users.getMe(grant.blockingFirst()).blockingFirst();
	}

	/**
	 * Subscribes with test() and casts the first emitted error to ApiException. A request that
	 * emits no error makes get(0) throw, which fails the test.
	 */
	private static String _error(Observable<?> request) {
		return ((ApiException)request.test().errors().get(0)).getError();
	}

	@Test
	public void signInWithEachGrant() {
		assertEquals(1, signIn().getUserId());
		assertEquals(1, _me(_users.authenticateWithFacebook("fb-ana", true)).getUserId());
		assertEquals(1, _me(_users.authenticateWithTwitter("tw-ana", "tw-ana-secret", false)).getUserId());
		// Signup creates a new user rather than matching an existing one, so the expected id is
		// 1000 instead of 1.
		assertEquals(1000, _me(_users.authenticateWithSignup("Cy Lee", "cy@x.test", "pw")).getUserId());
	}

	@Test
	public void refusedGrantsEndWithTheOauthError() {
		assertEquals("invalid_grant", _error(_users.authenticateWithCredentials("ana@mn.test", "wrong")));
		// Uses the same base URL but a wrong client secret, so the request is refused as
		// invalid_client before the user's password is checked.
		UserRepository wrongClient = new UserRepository(
			new ApiClient(RuntimeEnvironment.getApplication().getString(R.string.api_base_url), Application.injector()::userManager),
			new ApiApplication("custom_app_c_47678", "wrong"));
		assertEquals("invalid_client", _error(wrongClient.authenticateWithCredentials("ana@mn.test", "listen")));
	}

	@Test
	public void meBlockAndSso() throws Exception {
		User ana = signIn();
		_users.blockUser(ana, new User(2, null)).test().assertComplete();

		// Redirects are not followed, so the Location header of the SSO response can be read
		// directly.
		HttpURLConnection sso = (HttpURLConnection)new URL(_users.authenticateUrl("http://app.test/home").blockingFirst().getUrl()).openConnection();
		sso.setInstanceFollowRedirects(false);
		assertEquals("http://app.test/home", sso.getHeaderField("Location"));
	}

	@Test
	public void episodeLookupAsksForItsExports() {
		Episode plain = _episodes.getEpisode(101).blockingFirst();
		// Without exports, a lookup leaves segments null. getEpisodeWithSegments and the SHOW
		// export each fill in their own section.
		assertNull(plain.getSegments());
		assertEquals(Arrays.asList("Intro", "Coffee", "Outro"), _episodes.getEpisodeWithSegments(101).blockingFirst().getSegments());
		Episode withShow = _episodes.getEpisode(102, EnumSet.of(EpisodeExport.SHOW, EpisodeExport.STATS)).blockingFirst();
		assertEquals("Morning Notes", withShow.getShow().getTitle());
		assertEquals(102, _episodes.getEpisode("ben", "rain").blockingFirst().getEpisodeId());
	}

	@Test
	public void showEpisodesSendTheirParams() {
		Show show = show(10);
		ApiPager<Episode> oldest = _episodes.getShowEpisodes(show, true, false, "oldest", 2).blockingFirst();
		// A page size of 2 gives 101 and 102 in oldest-first order. The page's next URL then
		// yields the remaining 103.
		assertEquals(Arrays.asList(101, 102), ids(oldest));
		// assertSame requires the episodes to carry the Show instance passed in, not a copy built
		// from the response.
		assertSame(show, oldest.getItems().get(1).getShow());
		assertNotNull(oldest.getItems().get(1).getSegments());
		assertEquals(Arrays.asList(103), ids(_episodes.getEpisodesPager(oldest.getNextUrl()).blockingFirst()));
		// With no sorting given the order is newest first, so all three come back reversed.
		assertEquals(Arrays.asList(103, 102, 101), ids(_episodes.getShowEpisodes(show, false, false, null, 10).blockingFirst()));

		signIn();
		// After sign-in, show 10 gives an empty list for this call while show 20 gives 201, so the
		// result depends on which show is asked for.
		assertEquals(Arrays.asList(), ids(_episodes.getShowEpisodes(show, true, EnumSet.noneOf(EpisodeExport.class), null, 10).blockingFirst()));
		assertEquals(Arrays.asList(201), ids(_episodes.getShowEpisodes(show(20), true, false, false, null, 10).blockingFirst()));
	}

	@Test
	public void episodeMessages() throws Exception {
		signIn();
		Episode episode = _episodes.getEpisode(101).blockingFirst();
		List<EpisodeMessage> newest = _episodes.getEpisodeMessages(episode, 2).blockingFirst().getItems();
		assertEquals(2, newest.size());
		assertEquals(1, _episodes.getEpisodeMessages(episode, 2, 10).blockingFirst().getItems().get(0).getMessageId());

		EpisodeMessage posted = _episodes.postEpisodeMessage(episode, "Hello", "local-1").blockingFirst();
		// The posted message is appended as the fourth stored message, index 3, and keeps its
		// local id.
		assertEquals("local-1", _stub.getData().getJSONArray("messages").getJSONObject(3).getString("local_id"));
		_episodes.deleteEpisodeMessage(posted).test().assertComplete();
		assertEquals(3, _episodes.getEpisodeMessages(episode, 10).blockingFirst().getItems().size());
		_episodes.reportEpisodeMessage(newest.get(0)).test().assertComplete();
		// Reporting a message succeeds, but deleting a message owned by another user ends with the
		// error "403".
		assertEquals("403", _error(_episodes.deleteEpisodeMessage(newest.get(0))));
	}

	@Test
	public void chaptersFollowEveryPage() throws Exception {
		JSONArray chapters = _stub.getData().getJSONArray("chapters");
		// Adds 150 chapters to episode 102, with ids from 100 to 249 (i = 149 gives 100 + 149 =
		// 249).
		for(int i = 0; i < 150; i++) {
			chapters.put(new JSONObject().put("chapter_id", 100 + i).put("episode_id", 102));
		}
		// blockingLast takes the final emission. Its item 49 must be chapter 249, so the
		// repository keeps fetching pages until the last one.
		assertEquals(249, _episodes.getEpisodeChapters(102).blockingLast().getItems().get(49).getChapterId());
	}

	/**
	 * Signs in as user 1 and stores local rows for episodes 101–103 and show 10. It also stores
	 * one row for user 2 (episode 201), so tests can check that only the signed-in user's rows
	 * count.
	 */
	private static void _storeRows() {
		signIn();
		_insert("Episodes", "user_id", 1, "episode_id", 101, "liked_at", 1000, "bookmarked_at", 1000, "played_at", 3000, "played_last_position", 42);
		_insert("Episodes", "user_id", 1, "episode_id", 102, "liked_at", 3000, "played_at", 1000);
		_insert("Episodes", "user_id", 1, "episode_id", 103, "liked_at", 2000);
		_insert("Episodes", "user_id", 2, "episode_id", 201, "bookmarked_at", 9000);
		_insert("Shows", "user_id", 1, "show_id", 10, "favorited_at", 7000, "override_episodes_sorting", "oldest");
	}

	/**
	 * Arguments alternate key, value. Every value is stored as a string, and an odd argument count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static void _insert(String table, Object... keysAndValues) {
		ContentValues values = new ContentValues();
		for(int i = 0; i < keysAndValues.length; i += 2) {
			values.put((String)keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		}
		Application.injector().databaseManager().getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Creates an empty file at offline/<id>.mp3 under the app's files folder with the given
	 * modification time, and returns its path. For example, (101, 1000) gives offline/101.mp3
	 * dated 1000 ms.
	 */
	private static String _download(int episodeId, long time) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/" + episodeId + ".mp3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		file.setLastModified(time);
		return file.getAbsolutePath();
	}

	private static List<Integer> _collection(Type type, int limit, String sorting, int size, boolean pages) {
		return ids(Application.injector().userCollectionsRepository().getCollectionEpisodes(new UserCollection(type), limit, sorting, size, pages).blockingFirst());
	}

	@Test
	public void storedRowsAndFilesOverwriteApiValues() throws Exception {
		_storeRows();
		Episode episode = _episodes.getEpisode(101, EnumSet.of(EpisodeExport.SHOW)).blockingFirst();
		// played_last_position 42 and the show's override sorting "oldest" come from the stored
		// rows, not from the API.
		assertEquals(42, (int)episode.getPlayedLastPosition());
		assertEquals("oldest", episode.getShow().getOverrideEpisodesSorting());

		List<Episode> pager = _episodes.getShowEpisodes(show(10), false, false, "oldest", 10).blockingFirst().getItems();
		// In oldest order, index 1 is episode 102, whose stored liked_at of 3000 replaces the API
		// value. Index 2 is 103, whose show gets favorited_at 7000 from the show 10 row.
		assertEquals(3000, pager.get(1).getLikedAt().getTime());
		assertEquals(7000, pager.get(2).getShow().getFavoriteAt().getTime());

		Episode local = new Episode();
		local.setEpisodeId(103);
		local.setBookmarkedAt(new Date(5));
		// Episode 103's row has no bookmarked_at, so the local date of 5 ms is cleared to null.
		assertNull(_episodes.mapEpisodeActions(local).blockingFirst().getBookmarkedAt());
		local.setEpisodeId(201);
		local.setBookmarkedAt(new Date(5));
		// Episode 201's row belongs to user 2, so mapping for user 1 leaves the date of 5 ms as it
		// is.
		assertEquals(5, _episodes.MAP_EPISODES.apply(Arrays.asList(local)).get(0).getBookmarkedAt().getTime());

		String file = _download(101, 1000);
		// Once a file exists for 101, its local path replaces the media URL in both the single
		// lookup and the show pager. Episode 102 has no file and keeps its http URL.
		assertEquals(file, _episodes.getEpisode(101).blockingFirst().getMediaUrl());
		assertEquals(file, _episodes.getShowEpisodes(show(10), false, false, "oldest", 10).blockingFirst().getItems().get(0).getMediaUrl());
		assertTrue(_episodes.getEpisode(102).blockingFirst().getMediaUrl().startsWith("http"));
	}

	@Test
	public void collectionsListTheUsersRows() throws Exception {
		_storeRows();
		// Liked rows sort newest first: 102 (3000), 103 (2000), 101 (1000). A limit of 2 gives 102
		// and 103, while "oldest" gives 101 and 103.
		assertEquals(Arrays.asList(102, 103), _collection(Type.LIKED_EPISODES, 2, null, 0, false));
		assertEquals(Arrays.asList(101, 103), _collection(Type.LIKED_EPISODES, 2, "oldest", 0, false));
		// With (2, true) only 101 is returned, the one liked row outside the first two.
		assertEquals(Arrays.asList(101), _collection(Type.LIKED_EPISODES, 2, null, 2, true));
		// Only 101 counts as bookmarked, because the bookmarked row for 201 belongs to user 2.
		assertEquals(Arrays.asList(101), _collection(Type.BOOKMARKED_EPISODES, 10, null, 0, false));
		// Played rows sort newest first: 101 (3000), then 102 (1000). Episode 103 has no
		// played_at.
		assertEquals(Arrays.asList(101, 102), _collection(Type.PLAYED_EPISODES, 10, null, 0, false));

		_download(102, 1000);
		_download(101, 2000);
		_download(201, 3000);
		// Files sort by modification time: 101 (2000), then 102 (1000). Episode 201 is left out
		// even though its file exists.
		assertEquals(Arrays.asList(101, 102), _collection(Type.OFFLINE_EPISODES, 0, null, 0, false));
		// In oldest order the files are 102 then 101, and these arguments give only 101.
		assertEquals(Arrays.asList(101), _collection(Type.OFFLINE_EPISODES, 0, "oldest", 1, true));
	}
}
