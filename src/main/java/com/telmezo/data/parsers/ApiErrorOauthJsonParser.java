/*
 * Turns an OAuth error body into an ApiException. error is required and throws JSONException when
 * missing; error_description is optional and null when absent.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an OAuth error answer
 */
public class ApiErrorOauthJsonParser {
	public static final JsonParser<ApiException> PARSER = new JsonParser<ApiException>() {
		@Override
		public ApiException parse(JSONObject json) throws JSONException {
			return new ApiException(json.getString("error"), json.optString("error_description", null));
		}
	};
}
