/*
 * Immutable pair of a message id and the id of its episode, read by EpisodeMessageJsonParser.
 */
package com.telmezo.data.models;

public class EpisodeMessage {
	private final int _messageId;
	private final int _episodeId;

	public EpisodeMessage(int messageId, int episodeId) {
		_messageId = messageId;
		_episodeId = episodeId;
	}

	public int getMessageId() {
		return _messageId;
	}

	public int getEpisodeId() {
		return _episodeId;
	}
}
