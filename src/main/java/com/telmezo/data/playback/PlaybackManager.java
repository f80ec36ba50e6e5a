/*
 * Keeps the queue, the index of the current episode and one MediaPlayer for that episode at a
 * time. Each move releases the old player, prepares a new one asynchronously and posts UPDATED.
 * Preparation starts playback by itself. On completion the manager moves to the next episode, or,
 * after the last one, clears the queue and posts STOPPED. play and pause post PLAYING and PAUSED
 * only when they change something.
 */
package com.telmezo.data.playback;

import android.media.MediaPlayer;
import android.util.Log;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.Show;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Plays a queue of episodes, one after another, and posts each change of the playback state
 */
@Singleton
public class PlaybackManager {
	private final EventBus _bus;
	private List<Episode> _queue;
	private int _index;
	private MediaPlayer _player;
	/**
	 * True only between onPrepared and the next release, since calling start() on a MediaPlayer
	 * that is not yet prepared is not allowed.
	 */
	private boolean _prepared;

	@Inject
	public PlaybackManager(EventBus bus) {
		_bus = bus;
	}

	/**
	 * The list is kept as given, and the index must lie within it, or the get in _moveTo throws.
	 */
	public void load(List<Episode> episodes, int index) {
		_queue = episodes;
		_moveTo(index);
	}

	public boolean isLoaded() {
		return _queue != null;
	}

	public boolean isPlaying() {
		return _player != null && _player.isPlaying();
	}

	public boolean canMovePrev() {
		return isLoaded() && _index > 0;
	}

	public boolean canMoveNext() {
		// With 3 episodes, a next episode exists only at index 0 or 1.
		return isLoaded() && _index < _queue.size() - 1;
	}

	public void moveNext() {
		if(canMoveNext()) {
			_moveTo(_index + 1);
		}
	}

	public void movePrev() {
		if(canMovePrev()) {
			_moveTo(_index - 1);
		}
	}

	public void play() {
		if(_prepared && !isPlaying()) {
			_player.start();
			_post(PlaybackSessionStateChangeEvent.State.PLAYING);
		}
	}

	public void pause() {
		if(isPlaying()) {
			_player.pause();
			_post(PlaybackSessionStateChangeEvent.State.PAUSED);
		}
	}

	public String getCurrentContentTitle() {
		// Null when nothing is loaded, which includes after the queue has run out.
		return isLoaded() ? _queue.get(_index).getTitle() : null;
	}

	public String getCurrentContentSubtitle() {
		Show show = isLoaded() ? _queue.get(_index).getShow() : null;
		return show != null ? show.getTitle() : null;
	}

	public String getCurrentContentImageUrl() {
		return isLoaded() ? _queue.get(_index).getImageUrl() : null;
	}

	private void _moveTo(int index) {
		// Releasing first frees the previous player and clears _prepared, so play() cannot start a
		// player that is still preparing.
		_release();
		_index = index;
		_player = new MediaPlayer();
		_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				_prepared = true;
				// Starts playback as soon as the audio is ready, so each load or move plays
				// without a separate play call.
				play();
			}
		});
		_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if(canMoveNext()) {
					moveNext();
				}
				else {
					// The queue is cleared before STOPPED is posted, so listeners already see
					// isLoaded as false.
					_release();
					_queue = null;
					_post(PlaybackSessionStateChangeEvent.State.STOPPED);
				}
			}
		});
		try {
			_player.setDataSource(_queue.get(index).getMediaUrl());
			_player.prepareAsync();
		}
		catch(IOException e) {
			// A bad data source is only logged. UPDATED is still posted, the player never
			// prepares, and play() stays a no-op.
			Log.e("PlaybackManager", "Episode audio can't be played", e);
		}
		_post(PlaybackSessionStateChangeEvent.State.UPDATED);
	}

	private void _release() {
		if(_player != null) {
			_player.release();
			_player = null;
		}
		_prepared = false;
	}

	private void _post(PlaybackSessionStateChangeEvent.State state) {
		_bus.post(EventQueues.PLAYBACK_SESSION_STATE_CHANGE, new PlaybackSessionStateChangeEvent(state));
	}
}
