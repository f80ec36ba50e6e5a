/*
 * Base for the Robolectric tests. Before each class it routes RxJava io work to the trampoline and
 * creates the ApiStub if there is none yet. After each test it reloads the sample file. Helpers
 * sign in, fetch the sample show's episodes and drain the main looper.
 */
package com.telmezo.custom;

import com.telmezo.data.models.Episode;
import com.telmezo.data.models.User;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.repositories.EpisodeRepository.EpisodeExport;
import com.telmezo.stubs.ApiStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the API stand-in, on the api_base_url setting's port; io work runs at once
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static final File SAMPLE = new File("stubs/sample.json");
	protected static ApiStub _stub;

	@BeforeClass
	public static void startStub() throws Exception {
		// With the trampoline, io subscriptions run on the calling thread, so blockingFirst
		// returns without waiting on worker threads.
		RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
		if(_stub == null) {
			_stub = new ApiStub(28089, SAMPLE);
		}
	}

	@After
	public void reloadStub() throws Exception {
		// Reloading after each test undoes any changes a test made to the stub's data.
		_stub.load(SAMPLE);
	}

	protected static User signIn() {
		// Authenticates with fixed credentials, then passes the token to UserManager.login, so the
		// user is stored and the LoggedUserUpdatedEvent is posted.
		return Application.injector().userManager().login(
			Application.injector().userRepository().authenticateWithCredentials("ana@mn.test", "listen").blockingFirst()).blockingFirst();
	}

	/**
	 * The sample show's episodes; the host's media player is told their length
	 */
	protected static List<Episode> sampleEpisodes() {
		EpisodeRepository repository = Application.injector().episodeRepository();
		// Episode 101's SHOW export yields its show, whose episodes are then read oldest first, up
		// to 10, taking only the first page's items.
		List<Episode> episodes = repository.getShowEpisodes(repository.getEpisode(101, EnumSet.of(EpisodeExport.SHOW)).blockingFirst().getShow(),
			false, false, "oldest", 10).blockingFirst().getItems();
		for(Episode episode : episodes) {
			// Robolectric's media player shadow needs info for each data source; a 1000 ms length
			// with zero preparation delay lets prepareAsync finish on the next looper idle.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getMediaUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		return episodes;
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, such as the prepared callbacks and the
		// service's notification updates.
		shadowOf(getMainLooper()).idle();
	}
}
