/*
 * Reads the required user_id and the optional accept_latest_tos_url, which is null when absent,
 * into a User.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {
	public static final JsonParser<User> PARSER = new JsonParser<User>() {
		@Override
		public User parse(JSONObject json) throws JSONException {
			return new User(json.getInt("user_id"), json.optString("accept_latest_tos_url", null));
		}
	};
}
