/*
 * Reads the required url field into an AuthSSO; getString throws JSONException when the field is
 * missing.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.models.AuthSSO;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSSOJsonParser {
	public static final JsonParser<AuthSSO> PARSER = new JsonParser<AuthSSO>() {
		@Override
		public AuthSSO parse(JSONObject json) throws JSONException {
			return new AuthSSO(json.getString("url"));
		}
	};
}
