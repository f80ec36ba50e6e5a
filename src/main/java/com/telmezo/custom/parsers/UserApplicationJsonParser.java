package com.telmezo.custom.parsers;

import android.graphics.Color;

import com.telmezo.custom.models.UserApplication;
import com.telmezo.data.parsers.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApplicationJsonParser {
	public static final JsonParser<UserApplication> PARSER = new JsonParser<UserApplication>() {
		@Override
		public UserApplication parse(JSONObject json) throws JSONException {
			return new UserApplication(
				Color.parseColor(json.getString("primary_color")),
				json.optString("help_email", null),
				json.optBoolean("expired"));
		}
	};
}
