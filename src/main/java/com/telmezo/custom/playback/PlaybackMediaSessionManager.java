/*
 * Holds one MediaSessionCompat for the graph, created with the injected context, and exposes its
 * token so other components can connect to the session.
 */
package com.telmezo.custom.playback;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PlaybackMediaSessionManager {
	private final MediaSessionCompat _session;

	@Inject
	public PlaybackMediaSessionManager(Context context) {
		_session = new MediaSessionCompat(context, "PlaybackMediaSessionManager");
	}

	public MediaSessionCompat.Token getSessionToken() {
		return _session.getSessionToken();
	}
}
