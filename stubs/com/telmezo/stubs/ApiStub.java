/*
 * Stand-in for the app's remote API, which can't be had here: a small HTTP server on loopback that
 * keeps users, tokens, the app's data, shows, episodes, chapters and messages in memory, loaded
 * from a JSON file (stubs/sample.json), and answers each route from them. Files are served from
 * the files folder beside the data.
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
	private final Map<String, String[]> _ssoCodes = new HashMap<>();
	private int _nextId = 1000;

	/**
	 * A refused request: its status and OAuth-style error
	 */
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
	 * Loads the data anew from the file, forgetting all tokens
	 */
	public synchronized void load(File file) throws Exception {
		_file = file;
		_data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		_tokens.clear();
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
				_send(exchange, refusal.status, new JSONObject().put("error", refusal.getMessage()).put("error_description", refusal.getMessage().replace('_', ' ')));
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
				_send(exchange, 200, new JSONObject().put("access_token", _grant(params)).put("token_type", "bearer"));
				return;
			case "GET /me":
				_send(exchange, 200, new JSONObject().put("user", new JSONObject(_need(user), new String[] {"user_id", "fullname"})
					.put("accept_latest_tos_url", _url(user.optString("accept_latest_tos_url", null)))));
				return;
			case "PUT /blocked_user":
				if(_need(user).getInt("user_id") != Integer.parseInt(params.get("user_id"))) {
					throw new Refusal(403, "forbidden");
				}
				_exists(_find("users", "user_id", params.get("blocked_id")));
				_data.getJSONArray("blocks").put(new JSONObject().put("user_id", user.get("user_id")).put("blocked_id", params.get("blocked_id")));
				_send(exchange, 204, null);
				return;
			case "POST /oauth_redirect":
				String code = UUID.randomUUID().toString();
				_ssoCodes.put(code, new String[] {_token(_need(user).getInt("user_id")), params.get("redirect")});
				_send(exchange, 200, new JSONObject().put("sso", new JSONObject().put("url", _base + "sso?code=" + code)));
				return;
			case "GET /sso":
				String[] sso = _exists(_ssoCodes.remove(params.get("code")));
				exchange.getResponseHeaders().add("Set-Cookie", "access_token=" + sso[0] + "; Path=/; HttpOnly");
				exchange.getResponseHeaders().add("Location", sso[1]);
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
			case "GET /episodes":
				List<JSONObject> episodes = _list("episodes", params.containsKey("show_id") ? "show_id" : null, params.get("show_id"));
				if("editable".equals(params.get("filter"))) {
					int userId = _need(user).getInt("user_id");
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
				JSONObject message = new JSONObject().put("message_id", _nextId++).put("user_id", _need(user).get("user_id"))
					.put("episode_id", _exists(_find("episodes", "episode_id", params.get("episode_id"))).get("episode_id"))
					.put("text", params.get("text")).put("local_id", params.get("local_id"));
				_data.getJSONArray("messages").put(message);
				_send(exchange, 200, new JSONObject().put("message", message));
				return;
			case "POST /report_episode_message":
				_exists(_find("messages", "message_id", params.get("message_id")));
				_data.getJSONArray("reports").put(new JSONObject().put("message_id", params.get("message_id")).put("user_id", _need(user).get("user_id")));
				_send(exchange, 204, null);
				return;
			case "DELETE /episode_message":
				JSONArray all = _data.getJSONArray("messages");
				JSONObject own = _exists(_find("messages", "message_id", params.get("message_id")));
				if(own.getInt("user_id") != _need(user).getInt("user_id")) {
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
				_write(exchange, 200, "text/html", ("<p>Updated terms</p><a href=\"tos_accept?user_id=" + params.get("user_id") + "\">Accept</a>").getBytes("UTF-8"));
				return;
			case "GET /tos_accept":
				_exists(_find("users", "user_id", params.get("user_id"))).remove("accept_latest_tos_url");
				_write(exchange, 200, "text/html", "<p>Accepted</p>".getBytes("UTF-8"));
				return;
		}
		File file = new File(_file.getParentFile(), path);
		if(!route.startsWith("GET /files/") || !file.isFile()) {
			throw new Refusal(404, "not_found");
		}
		_write(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/**
	 * Checks a grant's client and user, then gives a new token for the user
	 */
	private String _grant(Map<String, String> params) throws Exception {
		if(!_data.getJSONObject("clients").optString(String.valueOf(params.get("client_id")), "").equals(params.get("client_secret"))) {
			throw new Refusal(401, "invalid_client");
		}
		String grant = String.valueOf(params.get("grant_type"));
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
				user = user != null && user.getString("twitter_secret").equals(params.get("token_secret")) ? user : null;
				break;
			case "signup":
				if(_find("users", "email", params.get("email")) != null) {
					throw new Refusal(400, "invalid_grant");
				}
				user = new JSONObject().put("user_id", _nextId++).put("fullname", params.get("fullname"))
					.put("email", params.get("email")).put("password", params.get("password"));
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
		for(String section : new String[] {"show", "segments", "stats"}) {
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
	 * The items from offset (0), at most limit (20), with the url of the next page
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
			if(key == null || String.valueOf(all.optJSONObject(i).opt(key)).equals(String.valueOf(value))) {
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

	private static JSONObject _need(JSONObject user) throws Refusal {
		if(user == null) {
			throw new Refusal(401, "invalid_token");
		}
		return user;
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
		_write(exchange, status, "application/json", json == null ? new byte[0] : json.toString().getBytes("UTF-8"));
	}

	private static void _write(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream body = exchange.getResponseBody();
		body.write(bytes);
		body.close();
	}
}
