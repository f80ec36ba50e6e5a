package com.telmezo.data.repositories;

import com.telmezo.custom.AppTestBase;
import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiException;
import com.telmezo.data.models.ApiApplication;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeChapter;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.Show;
import com.telmezo.data.models.User;
import com.telmezo.data.repositories.EpisodeRepository.EpisodeExport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Observable;

import static org.junit.Assert.*;

public class RemoteRepositoriesTest extends AppTestBase {
	private final UserRepository _users = Application.injector().userRepository();
	private final EpisodeRepository _episodes = Application.injector().episodeRepository();

	static Show show(int showId) {
		Show show = new Show();
		show.setShowId(showId);
		return show;
	}

	static List<Integer> ids(ApiPager<Episode> pager) {
		return pager.getItems().stream().map(Episode::getEpisodeId).collect(Collectors.toList());
	}

	private static String _error(Observable<?> request) {
		return ((ApiException)request.test().errors().get(0)).getError();
	}

	@Test
	public void signInWithEachGrant() {
		assertEquals("Ana Silva", signIn().getFullname());
		assertEquals(1, _users.getMe(_users.authenticateWithFacebook("fb-ana", true).blockingFirst()).blockingFirst().getUserId());
		assertEquals(1, _users.getMe(_users.authenticateWithTwitter("tw-ana", "tw-ana-secret", false).blockingFirst()).blockingFirst().getUserId());
		assertEquals("Cy Lee", _users.getMe(_users.authenticateWithSignup("Cy Lee", "cy@x.test", "pw").blockingFirst()).blockingFirst().getFullname());
	}

	@Test
	public void refusedGrantsEndWithTheOauthError() {
		assertEquals("invalid_grant", _error(_users.authenticateWithCredentials("ana@morningnotes.test", "wrong")));
		assertEquals("invalid_grant", _error(_users.authenticateWithTwitter("tw-ana", "wrong", true)));
		UserRepository wrongClient = new UserRepository(
			new ApiClient(RuntimeEnvironment.getApplication().getString(R.string.api_base_url), Application.injector()::userManager),
			new ApiApplication("custom_app_c_47678", "wrong"));
		assertEquals("invalid_client", _error(wrongClient.authenticateWithCredentials("ana@morningnotes.test", "listen-4-ever")));
	}

	@Test
	public void meBlockAndSso() throws Exception {
		User ana = signIn();
		User ben = _users.getMe(_users.authenticateWithCredentials("ben@morningnotes.test", "mic-check").blockingFirst()).blockingFirst();
		_users.blockUser(ana, ben).test().assertComplete();
		assertEquals(2, _stub.getData().getJSONArray("blocks").getJSONObject(0).getInt("blocked_id"));

		HttpURLConnection sso = (HttpURLConnection)new URL(_users.authenticateUrl("http://app.test/home").blockingFirst().getUrl()).openConnection();
		sso.setInstanceFollowRedirects(false);
		assertEquals("http://app.test/home", sso.getHeaderField("Location"));
		assertTrue(sso.getHeaderField("Set-Cookie").startsWith("access_token="));

		Application.injector().userManager().logout();
		assertEquals("401", _error(_users.blockUser(ana, ben)));
	}

	@Test
	public void episodeLookupAsksForItsExports() {
		Episode plain = _episodes.getEpisode(101).blockingFirst();
		assertEquals("Coffee first", plain.getTitle());
		assertNull(plain.getSegments());
		assertNull(plain.getShow());
		assertEquals(Arrays.asList("Intro", "Coffee", "Outro"), _episodes.getEpisodeWithSegments(101).blockingFirst().getSegments());
		Episode withShow = _episodes.getEpisode(102, EnumSet.of(EpisodeExport.SHOW, EpisodeExport.STATS)).blockingFirst();
		assertEquals("Morning Notes", withShow.getShow().getTitle());
		assertNull(withShow.getSegments());
		assertEquals(Arrays.asList("Bus"), _episodes.getEpisode(103, EnumSet.of(EpisodeExport.ALL)).blockingFirst().getSegments());
		assertEquals(102, _episodes.getEpisode("ben", "rain").blockingFirst().getEpisodeId());
		assertEquals("404", _error(_episodes.getEpisode("ana", "rain")));
	}

	@Test
	public void showEpisodesSendTheirParams() {
		Show show = show(10);
		ApiPager<Episode> oldest = _episodes.getShowEpisodes(show, true, false, "oldest", 2).blockingFirst();
		assertEquals(Arrays.asList(101, 102), ids(oldest));
		assertSame(show, oldest.getItems().get(1).getShow());
		assertEquals(Arrays.asList("Intro", "Rain"), oldest.getItems().get(1).getSegments());
		assertEquals(Arrays.asList(103), ids(_episodes.getEpisodesPager(oldest.getNextUrl()).blockingFirst()));
		assertEquals(Arrays.asList(103, 102, 101), ids(_episodes.getShowEpisodes(show, false, false, null, 10).blockingFirst()));

		signIn();
		assertEquals(Arrays.asList(), ids(_episodes.getShowEpisodes(show, true, EnumSet.noneOf(EpisodeExport.class), null, 10).blockingFirst()));
		assertEquals(Arrays.asList(201), ids(_episodes.getShowEpisodes(show(20), true, false, false, null, 10).blockingFirst()));
	}

	@Test
	public void episodeMessages() {
		signIn();
		Episode episode = _episodes.getEpisode(101).blockingFirst();
		List<EpisodeMessage> newest = _episodes.getEpisodeMessages(episode, 2).blockingFirst().getItems();
		assertEquals(3, newest.get(0).getMessageId());
		assertEquals(2, newest.size());
		assertEquals("Thanks for listening", _episodes.getEpisodeMessages(episode, 2, 10).blockingFirst().getItems().get(0).getText());

		EpisodeMessage posted = _episodes.postEpisodeMessage(episode, "Hello", "local-1").blockingFirst();
		assertEquals("local-1", posted.getLocalId());
		assertEquals(posted.getMessageId(), _episodes.getEpisodeMessages(episode, 10).blockingFirst().getItems().get(0).getMessageId());
		_episodes.deleteEpisodeMessage(posted).test().assertComplete();
		assertEquals(3, _episodes.getEpisodeMessages(episode, 10).blockingFirst().getItems().size());
		_episodes.reportEpisodeMessage(newest.get(0)).test().assertComplete();
		assertEquals("403", _error(_episodes.deleteEpisodeMessage(newest.get(0))));
	}

	@Test
	public void chaptersFollowEveryPage() throws Exception {
		JSONArray chapters = _stub.getData().getJSONArray("chapters");
		for(int i = 0; i < 150; i++) {
			chapters.put(new JSONObject().put("chapter_id", 100 + i).put("episode_id", 102));
		}
		List<ApiPager<EpisodeChapter>> pages = _episodes.getEpisodeChapters(102).toList().blockingGet();
		assertEquals(2, pages.size());
		assertEquals(100, pages.get(0).getItems().size());
		assertEquals(249, pages.get(1).getItems().get(49).getChapterId());
	}
}
