/*
 * Unwraps an answer whose payload sits under one key and passes that nested object to the inner
 * parser. getJSONObject throws if the key is missing or not an object.
 */
package com.telmezo.data.api;

import com.telmezo.data.parsers.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an entity response: the entity lies under its key
 */
public class ApiResponseEntityParser<T> implements JsonParser<T> {
	private final JsonParser<T> _parser;
	private final String _key;

	public ApiResponseEntityParser(JsonParser<T> parser, String key) {
		_parser = parser;
		_key = key;
	}

	@Override
	public T parse(JSONObject json) throws JSONException {
		return _parser.parse(json.getJSONObject(_key));
	}
}
