/*
 * Reads the required chapter_id into an EpisodeChapter; a missing or non-numeric value throws
 * JSONException.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.models.EpisodeChapter;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeChapterJsonParser {
	public static final JsonParser<EpisodeChapter> PARSER = new JsonParser<EpisodeChapter>() {
		@Override
		public EpisodeChapter parse(JSONObject json) throws JSONException {
			return new EpisodeChapter(json.getInt("chapter_id"));
		}
	};
}
