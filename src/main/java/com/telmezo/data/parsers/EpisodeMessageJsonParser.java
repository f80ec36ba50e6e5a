/*
 * Reads message_id and episode_id, both required, into an EpisodeMessage; either one missing
 * throws JSONException.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.models.EpisodeMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeMessageJsonParser {
	public static final JsonParser<EpisodeMessage> PARSER = new JsonParser<EpisodeMessage>() {
		@Override
		public EpisodeMessage parse(JSONObject json) throws JSONException {
			return new EpisodeMessage(json.getInt("message_id"), json.getInt("episode_id"));
		}
	};
}
