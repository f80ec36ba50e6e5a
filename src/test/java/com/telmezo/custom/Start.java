package com.telmezo.custom;

import android.app.Notification;
import android.widget.TextView;

import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.tos.AcceptTosUpdateActivity;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.Show;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) against the API stand-in and prints what it
 * shows. Run it with: mvn -B test -Dtest=Start
 */
public class Start extends AppTestBase {
	@Test
	public void run() {
		SystemNotificationsService service = Robolectric.buildService(SystemNotificationsService.class,
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
		System.out.println("Signed in as " + signIn().getFullname());

		Show show = new Show();
		show.setShowId(10);
		show.setTitle("Morning Notes");
		List<Episode> episodes = Application.injector().episodeRepository().getShowEpisodes(show, false, false, "oldest", 10).blockingFirst().getItems();
		for(Episode episode : episodes) {
			// The host's part: the media player of Robolectric is told each episode's length
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getMediaUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		Application.injector().playbackManager().load(episodes, 0);
		idle();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
			+ " / " + notification.extras.getString(Notification.EXTRA_TEXT) + ", buttons:");
		for(Notification.Action action : notification.actions) {
			System.out.println("  [" + action.title + "]");
		}

		AcceptTosUpdateActivity activity = Robolectric.buildActivity(AcceptTosUpdateActivity.class).setup().get();
		System.out.println("Terms screen: " + activity.getSupportActionBar().getTitle()
			+ ", showing " + shadowOf((android.webkit.WebView)activity.findViewById(R.id.tos_webview)).getLastLoadedUrl());
	}
}
