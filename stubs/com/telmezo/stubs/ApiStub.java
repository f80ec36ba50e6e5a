/*
 * Stand-in for the app's remote API, which can't be had here: an HTTP server on loopback that keeps
 * its data in memory, loaded from a JSON file (stubs/sample.json), and answers each route from it.
 */
package com.telmezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class ApiStub implements HttpHandler {
	private final String _base;
	private File _file;
	private JSONObject _data;
	private final Map<String, Integer> _tokens = new HashMap<>();
	private int _nextId;

	private static class Refusal extends Exception {
		final int status;

		Refusal(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	public ApiStub(int port, File file) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		_base = "http://127.0.0.1:" + port + "/";
		load(file);
	}

	/**
	 * Loads the data anew, forgetting all tokens
	 */
	public synchronized void load(File file) throws Exception {
		_file = file;
		_data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		_tokens.clear();
		_nextId = 1000;
	}

	public JSONObject getData() {
		return _data;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) {
		try {
			Map<String, String> params = _decode(exchange.getRequestURI().getRawQuery());
			params.putAll(_decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").findWithinHorizon("(?s).*", 0)));
			String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			Integer userId = _tokens.get(auth.replace("Bearer ", ""));
			try {
				_answer(exchange, exchange.getRequestURI().getPath(), params, userId != null ? _find("users", "user_id", userId) : null);
			}
			catch(Refusal refusal) {
				_send(exchange, refusal.status, new JSONObject().put("error", refusal.getMessage()).put("error_description", refusal.getMessage()));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private void _answer(HttpExchange exchange, String path, Map<String, String> params, JSONObject user) throws Exception {
		String route = exchange.getRequestMethod() + " " + path;
		switch(route) {
			case "POST /oauth_token":
				_send(exchange, 200, new JSONObject().put("access_token", _grant(params)));
				return;
			case "GET /me":
				_need(user);
				_send(exchange, 200, new JSONObject().put("user", new JSONObject().put("user_id", user.get("user_id"))
					.put("accept_latest_tos_url", _url(user.optString("accept_latest_tos_url", null)))));
				return;
			case "PUT /blocked_user":
				_exists(_find("users", "user_id", params.get("blocked_id")));
				_data.getJSONArray("blocks").put(new JSONObject().put("user_id", _need(user)).put("blocked_id", params.get("blocked_id")));
				_send(exchange, 204, null);
				return;
			case "POST /oauth_redirect":
				String url = _base + "sso?token=" + _token(_need(user)) + "&redirect=" + URLEncoder.encode(params.get("redirect"), "UTF-8");
				_send(exchange, 200, new JSONObject().put("sso", new JSONObject().put("url", url)));
				return;
			case "GET /sso":
				_exists(_tokens.get(params.get("token")));
				exchange.getResponseHeaders().add("Set-Cookie", "access_token=" + params.get("token") + "; Path=/");
				exchange.getResponseHeaders().add("Location", params.get("redirect"));
				_send(exchange, 302, null);
				return;
			case "GET /application":
				_send(exchange, 200, new JSONObject().put("application", _exists(_find("applications", "application_id", params.get("application_id")))));
				return;
			case "GET /episode":
				_send(exchange, 200, new JSONObject().put("episode", _episode(_exists(_find("episodes", "episode_id", params.get("episode_id"))), params)));
				return;
			case "GET /episode_permalink":
				JSONObject author = _exists(_find("users", "permalink", params.get("user_permalink")));
				for(JSONObject episode : _list("episodes", "permalink", params.get("episode_permalink"))) {
					if(_show(episode).getInt("user_id") == author.getInt("user_id")) {
						_send(exchange, 200, new JSONObject().put("episode", _episode(episode, params)));
						return;
					}
				}
				throw new Refusal(404, "not_found");
			case "GET /show_episodes":
				List<JSONObject> episodes = _list("episodes", "show_id", params.get("show_id"));
				if("editable".equals(params.get("filter"))) {
					int userId = _need(user);
					episodes.removeIf(episode -> _show(episode).optInt("user_id") != userId);
				}
				int order = "oldest".equals(params.get("sorting")) ? 1 : -1;
				episodes.sort((a, b) -> order * Long.compare(a.optLong("published_at"), b.optLong("published_at")));
				List<JSONObject> answers = new ArrayList<>();
				for(JSONObject episode : episodes) {
					answers.add(_episode(episode, params));
				}
				_send(exchange, 200, _page(answers, path, params));
				return;
			case "GET /episode_messages":
				List<JSONObject> messages = _list("messages", "episode_id", params.get("episode_id"));
				int lastId = Integer.parseInt(params.getOrDefault("last_id", "" + Integer.MAX_VALUE));
				messages.removeIf(message -> message.optInt("message_id") >= lastId);
				messages.sort((a, b) -> b.optInt("message_id") - a.optInt("message_id"));
				_send(exchange, 200, _page(messages, path, params));
				return;
			case "POST /episode_messages":
				JSONObject message = new JSONObject().put("message_id", _nextId++).put("user_id", _need(user))
					.put("episode_id", _exists(_find("episodes", "episode_id", params.get("episode_id"))).get("episode_id"))
					.put("text", params.get("text")).put("local_id", params.get("local_id"));
				_data.getJSONArray("messages").put(message);
				_send(exchange, 200, new JSONObject().put("message", message));
				return;
			case "POST /report_episode_message":
				_exists(_find("messages", "message_id", params.get("message_id")));
				_data.getJSONArray("reports").put(new JSONObject().put("message_id", params.get("message_id")).put("user_id", _need(user)));
				_send(exchange, 204, null);
				return;
			case "DELETE /episode_message":
				JSONArray all = _data.getJSONArray("messages");
				JSONObject own = _exists(_find("messages", "message_id", params.get("message_id")));
				if(own.getInt("user_id") != _need(user)) {
					throw new Refusal(403, "forbidden");
				}
				for(int i = all.length() - 1; i >= 0; i--) {
					if(all.get(i) == own) {
						all.remove(i);
					}
				}
				_send(exchange, 204, null);
				return;
			case "GET /episode_chapters":
				_send(exchange, 200, _page(_list("chapters", "episode_id", params.get("episode_id")), path, params));
				return;
			case "GET /tos":
				_write(exchange, 200, "text/html", ("<a href=tos_accept?user_id=" + params.get("user_id") + ">Accept the terms</a>").getBytes("UTF-8"));
				return;
			case "GET /tos_accept":
				_exists(_find("users", "user_id", params.get("user_id"))).remove("accept_latest_tos_url");
				_write(exchange, 200, "text/html", "Accepted".getBytes("UTF-8"));
				return;
		}
		File file = new File(_file.getParentFile(), path);
		if(!route.startsWith("GET /files/") || !file.isFile()) {
			throw new Refusal(404, "not_found");
		}
		_write(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/**
	 * Checks a grant's client and user, and gives a token for the user
	 */
	private String _grant(Map<String, String> params) throws Exception {
		if(!_data.getJSONObject("clients").optString(String.valueOf(params.get("client_id")), "").equals(params.get("client_secret"))) {
			throw new Refusal(401, "invalid_client");
		}
		String grant = params.getOrDefault("grant_type", "");
		JSONObject user;
		switch(grant.substring(grant.lastIndexOf(':') + 1)) {
			case "password":
				user = _find("users", "email", params.get("username"));
				user = user != null && user.getString("password").equals(params.get("password")) ? user : null;
				break;
			case "facebook":
				user = _find("users", "facebook_token", params.get("access_token"));
				break;
			case "twitter":
				user = _find("users", "twitter_token", params.get("token"));
				break;
			case "signup":
				user = new JSONObject().put("user_id", _nextId++).put("fullname", params.get("fullname")).put("email", params.get("email")).put("password", params.get("password"));
				_data.getJSONArray("users").put(user);
				break;
			default:
				throw new Refusal(400, "unsupported_grant_type");
		}
		if(user == null) {
			throw new Refusal(400, "invalid_grant");
		}
		return _token(user.getInt("user_id"));
	}

	private String _token(int userId) {
		String token = UUID.randomUUID().toString();
		_tokens.put(token, userId);
		return token;
	}

	/**
	 * An episode with the sections that its export list asks for
	 */
	private JSONObject _episode(JSONObject episode, Map<String, String> params) throws Exception {
		List<String> exports = Arrays.asList(params.getOrDefault("export", "").split(","));
		JSONObject answer = new JSONObject(episode, new String[] {"episode_id", "show_id", "title"})
			.put("image_url", _url(episode.optString("image_url", null))).put("media_url", _url(episode.optString("media_url", null)));
		for(String section : new String[] {"show", "segments"}) {
			if(exports.contains("episode_" + section) || exports.contains("episode_all")) {
				answer.put(section, section.equals("show") ? new JSONObject(_show(episode), new String[] {"show_id", "title"}) : episode.opt(section));
			}
		}
		return answer;
	}

	private JSONObject _show(JSONObject episode) {
		return _find("shows", "show_id", episode.opt("show_id"));
	}

	/**
	 * At most limit (20) items from offset (0), with the url of the next page
	 */
	private JSONObject _page(List<JSONObject> items, String path, Map<String, String> params) throws Exception {
		int offset = Math.min(items.size(), Integer.parseInt(params.getOrDefault("offset", "0")));
		int end = Math.min(items.size(), offset + Integer.parseInt(params.getOrDefault("limit", "20")));
		params.put("offset", String.valueOf(end));
		StringBuilder next = new StringBuilder(_base + path.substring(1));
		for(Map.Entry<String, String> param : params.entrySet()) {
			next.append(next.indexOf("?") < 0 ? "?" : "&").append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return new JSONObject().put("items", new JSONArray(items.subList(offset, end))).put("next_url", end < items.size() ? next.toString() : JSONObject.NULL);
	}

	private List<JSONObject> _list(String array, String key, Object value) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray all = _data.optJSONArray(array);
		for(int i = 0; i < all.length(); i++) {
			if(String.valueOf(all.optJSONObject(i).opt(key)).equals(String.valueOf(value))) {
				items.add(all.optJSONObject(i));
			}
		}
		return items;
	}

	private JSONObject _find(String array, String key, Object value) {
		List<JSONObject> items = _list(array, key, value);
		return items.isEmpty() ? null : items.get(0);
	}

	private static <T> T _exists(T item) throws Refusal {
		if(item == null) {
			throw new Refusal(404, "not_found");
		}
		return item;
	}

	private static int _need(JSONObject user) throws Exception {
		if(user == null) {
			throw new Refusal(401, "invalid_token");
		}
		return user.getInt("user_id");
	}

	private String _url(String url) {
		return url == null || url.contains("://") ? url : _base + url;
	}

	private static Map<String, String> _decode(String text) throws Exception {
		Map<String, String> params = new HashMap<>();
		for(String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] parts = pair.split("=", 2);
			params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return params;
	}

	private void _send(HttpExchange exchange, int status, JSONObject json) throws Exception {
		_write(exchange, status, "application/json", String.valueOf(json != null ? json : "").getBytes("UTF-8"));
	}

	private static void _write(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream body = exchange.getResponseBody();
		body.write(bytes);
		body.close();
	}
}
