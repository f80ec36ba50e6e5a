/*
 * Turns a paged API result into one stream of pages, fetching each next page only after the
 * previous one has been reached.
 */
package com.telmezo.data.util;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponsePagerParser;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.parsers.JsonParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ObservableUtil {
	/**
	 * Emits the first page, then each next page in turn, until a page has no next_url
	 */
	public static <T> Observable<ApiPager<T>> navigatePager(Observable<ApiPager<T>> request, final ApiClient api, final JsonParser<T> parser) {
		// concatMap keeps pages in order. Each next request is built from next_url and fed back
		// into navigatePager, so the chain goes on until a page has no next url. A three-page
		// result emits pages 1, 2 and 3, then completes.
		return request.concatMap(new Function<ApiPager<T>, ObservableSource<ApiPager<T>>>() {
			@Override
			public ObservableSource<ApiPager<T>> apply(ApiPager<T> pager) {
				if(pager.getNextUrl() == null) {
					return Observable.just(pager);
				}
				return Observable.just(pager).concatWith(navigatePager(
					api.request(new ApiClient.RequestBuilder<ApiPager<T>>()
						.get()
						.route(pager.getNextUrl())
						.parser(new ApiResponsePagerParser<>(parser))),
					api,
					parser));
			}
		});
	}
}
