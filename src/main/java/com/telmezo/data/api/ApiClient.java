/*
 * Performs HTTP calls to the API with HttpURLConnection and exposes each call as a cold
 * Observable. A RequestBuilder collects the method, route, query and form parameters, parsers and
 * options. request wraps the builder so the call runs on each subscription, on the io scheduler
 * when background is set. _execute resolves the URL, adds a bearer token, writes any form body,
 * then parses the success body or throws. The token comes from UserManager at call time unless the
 * builder carries its own.
 */
package com.telmezo.data.api;

import com.telmezo.data.managers.UserManager;
import com.telmezo.data.parsers.JsonParser;
import com.telmezo.data.rx.RxSchedulers;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import javax.inject.Provider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Sends requests to the API: a route is a path under the base url, or a whole url
 */
public class ApiClient {
	/**
	 * Relative routes are resolved against this base, which the module reads from the api_base_url
	 * resource.
	 */
	private final String _baseUrl;
	private final Provider<UserManager> _userManager;

	public ApiClient(String baseUrl, Provider<UserManager> userManager) {
		_baseUrl = baseUrl;
		_userManager = userManager;
	}

	/**
	 * Emits the parsed answer, or completes with no item when the request has no parser
	 */
	public <T> Observable<T> request(final RequestBuilder<T> builder) {
		// Nothing is sent until a subscriber arrives, and each subscriber triggers its own
		// request. An exception from _execute reaches the subscriber as onError.
		Observable<T> request = Observable.create(new ObservableOnSubscribe<T>() {
			@Override
			public void subscribe(ObservableEmitter<T> emitter) throws Exception {
				T result = _execute(builder);
				// RxJava 2 rejects null items, so a request without a parser only completes.
				if(result != null) {
					emitter.onNext(result);
				}
				emitter.onComplete();
			}
		});
		// Without background, the request runs on whatever thread subscribes.
		return builder._background ? request.subscribeOn(RxSchedulers.io()) : request;
	}

	private <T> T _execute(RequestBuilder<T> builder) throws Exception {
		// Resolved by URL rules: a relative route replaces whatever follows the base's last slash,
		// and an absolute URL replaces the base entirely.
		String url = new URL(new URL(_baseUrl), builder._route).toString();
		if(builder._urlParams != null) {
			// _encode percent-encodes the parameters; an empty map leaves the URL ending in "?".
			url += "?" + _encode(builder._urlParams);
		}

		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setRequestMethod(builder._method);
		// A token set on the builder wins, and UserManager is then never asked. With neither
		// token, no Authorization header is sent.
		ApiToken token = builder._auth != null ? builder._auth : _userManager.get().getToken();
		if(token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
		}
		if(builder._bodyParams != null) {
			// The form must be written before getResponseCode, which is what sends the request.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream output = connection.getOutputStream();
			output.write(_encode(builder._bodyParams).getBytes("UTF-8"));
			output.close();
		}

		// getResponseCode sends the request and waits for the reply. Statuses of 400 and above are
		// errors, and their body is read from the error stream.
		int status = connection.getResponseCode();
		// getErrorStream can be null when there is no body; _read turns that into "".
		String body = _read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
		if(status >= 400) {
			// With an error parser, the body must be JSON, and the parsed exception is thrown; a
			// non-JSON body throws JSONException instead. Without one, a 404 gives an ApiException
			// with error "404" and the raw body as its description.
			throw builder._errorParser != null
				? builder._errorParser.parse(new JSONObject(body))
				: new ApiException(String.valueOf(status), body);
		}
		// When a parser is set, the success body must be a JSON object. Without a parser, the body
		// is read, dropped and null is returned.
		return builder._parser != null ? builder._parser.parse(new JSONObject(body)) : null;
	}

	/**
	 * Joins pairs in form encoding, in the map's iteration order. For example, a = "x y" and b =
	 * "1&2" give a=x+y&b=1%262.
	 */
	private static String _encode(Map<String, String> params) throws Exception {
		StringBuilder encoded = new StringBuilder();
		for(Map.Entry<String, String> param : params.entrySet()) {
			encoded.append(encoded.length() > 0 ? "&" : "")
				.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return encoded.toString();
	}

	private static String _read(InputStream stream) {
		// The \A delimiter matches only at the start of input, so one next() returns the whole
		// stream. An empty stream gives "" because hasNext is false.
		Scanner scanner = new Scanner(stream != null ? stream : new ByteArrayInputStream(new byte[0]), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * Fluent options for one request. Each setter returns the same builder, and the last call for
	 * a field wins. The method defaults to GET and background to false.
	 */
	public static class RequestBuilder<T> {
		private String _method = "GET";
		private String _route;
		private Map<String, String> _urlParams;
		private Map<String, String> _bodyParams;
		private JsonParser<T> _parser;
		/**
		 * Turns an error response's JSON into the exception that _execute throws.
		 */
		private JsonParser<? extends Exception> _errorParser;
		private boolean _background;
		/**
		 * Replaces the signed-in user's token for this request only.
		 */
		private ApiToken _auth;

		public RequestBuilder<T> get() {
			_method = "GET";
			return this;
		}

		public RequestBuilder<T> post() {
			_method = "POST";
			return this;
		}

		public RequestBuilder<T> put() {
			_method = "PUT";
			return this;
		}

		public RequestBuilder<T> delete() {
			_method = "DELETE";
			return this;
		}

		public RequestBuilder<T> route(String route) {
			_route = route;
			return this;
		}

		public RequestBuilder<T> urlParams(Map<String, String> urlParams) {
			_urlParams = urlParams;
			return this;
		}

		public RequestBuilder<T> bodyParams(Map<String, String> bodyParams) {
			_bodyParams = bodyParams;
			return this;
		}

		public RequestBuilder<T> parser(JsonParser<T> parser) {
			_parser = parser;
			return this;
		}

		public RequestBuilder<T> errorParser(JsonParser<? extends Exception> errorParser) {
			_errorParser = errorParser;
			return this;
		}

		public RequestBuilder<T> background(boolean background) {
			_background = background;
			return this;
		}

		public RequestBuilder<T> auth(ApiToken token) {
			_auth = token;
			return this;
		}
	}
}
