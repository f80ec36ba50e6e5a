/*
 * Builds an ApiToken from access_token alone; a missing field throws JSONException, and other
 * fields are ignored.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTokenJsonParser {
	public static final JsonParser<ApiToken> PARSER = new JsonParser<ApiToken>() {
		@Override
		public ApiToken parse(JSONObject json) throws JSONException {
			return new ApiToken(json.getString("access_token"));
		}
	};
}
