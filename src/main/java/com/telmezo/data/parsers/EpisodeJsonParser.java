/*
 * Builds an Episode from one JSON object. Only episode_id is required; the other top-level fields
 * fall back to 0 or null, and the nested show and segments are read only when present.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.models.Episode;
import com.telmezo.data.models.Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an episode, with its show and segments when they were exported
 */
public class EpisodeJsonParser {
	public static final JsonParser<Episode> PARSER = new JsonParser<Episode>() {
		@Override
		public Episode parse(JSONObject json) throws JSONException {
			Episode episode = new Episode();
			episode.setEpisodeId(json.getInt("episode_id"));
			// optInt gives 0 when show_id is absent.
			episode.setShowId(json.optInt("show_id"));
			episode.setTitle(json.optString("title", null));
			episode.setImageUrl(json.optString("image_url", null));
			episode.setMediaUrl(json.optString("media_url", null));

			// A nested show must have its own show_id, and only its id and title are copied.
			JSONObject show = json.optJSONObject("show");
			if(show != null) {
				episode.setShow(new Show());
				episode.getShow().setShowId(show.getInt("show_id"));
				episode.getShow().setTitle(show.optString("title", null));
			}

			JSONArray segments = json.optJSONArray("segments");
			if(segments != null) {
				// Titles keep the array's order, and an empty array gives an empty list rather
				// than null.
				List<String> titles = new ArrayList<>();
				for(int i = 0; i < segments.length(); i++) {
					titles.add(segments.getString(i));
				}
				episode.setSegments(titles);
			}
			return episode;
		}
	};
}
