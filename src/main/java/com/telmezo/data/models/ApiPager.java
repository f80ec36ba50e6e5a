package com.telmezo.data.models;

import java.util.List;

/**
 * One page of items, and the url of the next page (null on the last page)
 */
public class ApiPager<T> {
	private List<T> _items;
	private String _nextUrl;

	public List<T> getItems() {
		return _items;
	}

	public ApiPager<T> setItems(List<T> items) {
		_items = items;
		return this;
	}

	public String getNextUrl() {
		return _nextUrl;
	}

	public ApiPager<T> setNextUrl(String nextUrl) {
		_nextUrl = nextUrl;
		return this;
	}
}
