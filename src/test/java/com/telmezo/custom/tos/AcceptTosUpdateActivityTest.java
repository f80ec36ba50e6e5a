/*
 * Robolectric tests for AcceptTosUpdateActivity. Each test opens the activity for a signed-in
 * user. The tests check that it loads the terms page, stays open until the terms are accepted on
 * the server, handles the logout and help menu items, and closes once the application data marks
 * the app expired.
 */
package com.telmezo.custom.tos;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.telmezo.custom.AppTestBase;
import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_c_47678.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AcceptTosUpdateActivityTest extends AppTestBase {
	private AcceptTosUpdateActivity _activity;

	@Before
	public void open() {
		signIn();
		_activity = Robolectric.buildActivity(AcceptTosUpdateActivity.class).setup().get();
		idle();
	}

	private static JSONObject _app() throws Exception {
		return _stub.getData().getJSONArray("applications").getJSONObject(0);
	}

	@Test
	public void closesOnceTermsAreAccepted() throws Exception {
		// The home-as-up bit must be clear, so the screen offers no up arrow for leaving before
		// accepting.
		assertEquals(0, _activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		WebView webview = _activity.findViewById(R.id.tos_webview);
		String url = shadowOf(webview).getLastLoadedUrl();
		assertTrue(url.endsWith("/tos?user_id=1"));
		// Neither a back press nor a finished page load may close the screen while the terms are
		// still unaccepted.
		_activity.onBackPressed();
		shadowOf(webview).getWebViewClient().onPageFinished(webview, url);
		idle();
		assertFalse(_activity.isFinishing());

		// Requesting the tos_accept link directly accepts the terms for user 1, so the same
		// page-finished callback now finishes the activity.
		new URL(url.replace("tos?", "tos_accept?")).openStream().close();
		shadowOf(webview).getWebViewClient().onPageFinished(webview, url);
		idle();
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void logoutClosesTheScreen() {
		assertTrue(_activity._toolbar.getMenu().findItem(R.id.action_logout).isVisible());
		shadowOf(_activity).clickMenuItem(R.id.action_logout);
		idle();
		assertTrue(_activity.isFinishing());
		assertFalse(Application.injector().userManager().isUserLogged());
	}

	@Test
	public void helpMailsTheAppsHelpAddress() throws Exception {
		assertTrue(_activity._toolbar.getMenu().findItem(R.id.action_help).isVisible());
		shadowOf(_activity).clickMenuItem(R.id.action_help);
		idle();
		Intent chooser = shadowOf(_activity).getNextStartedActivity();
		assertEquals("Contact support", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@mn.test", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());

		// With help_email removed from the first application and the data reloaded, the help item
		// must be hidden once the menu is rebuilt.
		_app().remove("help_email");
		Application.injector().dataManager().load();
		_activity.invalidateOptionsMenu();
		idle();
		assertFalse(_activity._toolbar.getMenu().findItem(R.id.action_help).isVisible());
	}

	@Test
	public void closesWhenTheAppExpires() throws Exception {
		// A first reload with unchanged data keeps the screen open, so the later close can only
		// come from the expired flag.
		Application.injector().dataManager().load();
		idle();
		assertFalse(_activity.isFinishing());
		_app().put("expired", true);
		Application.injector().dataManager().load();
		idle();
		assertTrue(_activity.isFinishing());
	}
}
