package com.telmezo.custom;

import android.app.Notification;
import android.webkit.WebView;

import com.telmezo.custom.prod.app_c_47678.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.tos.AcceptTosUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) against the API stand-in, signs in, plays the
 * sample show and opens the terms screen, and prints what they show. Run: mvn -B test -Dtest=Start
 */
public class Start extends AppTestBase {
	@Test
	public void run() {
		SystemNotificationsService service = Robolectric.buildService(SystemNotificationsService.class,
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
		System.out.println("Signed in as user " + signIn().getUserId());

		Application.injector().playbackManager().load(sampleEpisodes(), 0);
		idle();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		System.out.print("Notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
		for(Notification.Action action : notification.actions) {
			System.out.print(" [" + action.title + "]");
		}

		AcceptTosUpdateActivity activity = Robolectric.buildActivity(AcceptTosUpdateActivity.class).setup().get();
		System.out.println("\nTerms screen showing " + shadowOf((WebView)activity.findViewById(R.id.tos_webview)).getLastLoadedUrl());
	}
}
