package com.telmezo.data.models;

/**
 * A message posted on an episode
 */
public class EpisodeMessage {
	private final int _messageId;
	private final int _episodeId;
	private final String _text;
	private final String _localId;

	public EpisodeMessage(int messageId, int episodeId, String text, String localId) {
		_messageId = messageId;
		_episodeId = episodeId;
		_text = text;
		_localId = localId;
	}

	public int getMessageId() {
		return _messageId;
	}

	public int getEpisodeId() {
		return _episodeId;
	}

	public String getText() {
		return _text;
	}

	public String getLocalId() {
		return _localId;
	}
}
