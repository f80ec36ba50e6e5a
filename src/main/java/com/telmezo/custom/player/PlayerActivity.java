/*
 * Shows the current playback's title in a single TextView built in code, with the subtitle on a
 * second line when there is one. The text is read once in onCreate, so later playback changes are
 * not shown.
 */
package com.telmezo.custom.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.data.playback.PlaybackManager;

/**
 * Shows the episode that is playing: its title and its show's
 */
public class PlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlaybackManager playbackManager = Application.injector().playbackManager();
		String subtitle = playbackManager.getCurrentContentSubtitle();
		TextView view = new TextView(this);
		view.setText(playbackManager.getCurrentContentTitle() + (subtitle != null ? "\n" + subtitle : ""));
		setContentView(view);
	}
}
