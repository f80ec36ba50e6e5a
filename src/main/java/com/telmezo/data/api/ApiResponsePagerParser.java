/*
 * Parses a page of results. Each element of "items" goes through the item parser in order.
 * "next_url" becomes the next URL, or null when it is absent or JSON null.
 */
package com.telmezo.data.api;

import com.telmezo.data.models.ApiPager;
import com.telmezo.data.parsers.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a pager response: the items and the next page's url
 */
public class ApiResponsePagerParser<T> implements JsonParser<ApiPager<T>> {
	private final JsonParser<T> _parser;

	public ApiResponsePagerParser(JsonParser<T> parser) {
		_parser = parser;
	}

	@Override
	public ApiPager<T> parse(JSONObject json) throws JSONException {
		JSONArray items = json.getJSONArray("items");
		List<T> list = new ArrayList<>();
		// One item that fails to parse throws and fails the whole page.
		for(int i = 0; i < items.length(); i++) {
			list.add(_parser.parse(items.getJSONObject(i)));
		}
		return new ApiPager<T>().setItems(list).setNextUrl(json.isNull("next_url") ? null : json.getString("next_url"));
	}
}
