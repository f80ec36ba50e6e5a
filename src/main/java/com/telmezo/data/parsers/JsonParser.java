package com.telmezo.data.parsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value from a JSON object
 */
public interface JsonParser<T> {
	T parse(JSONObject json) throws JSONException;
}
