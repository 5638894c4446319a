package com.renren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Renren's sign-in page and API servers: a small HTTP server on 127.0.0.1 that holds
 * the users it is started with, each a friend of the others, and numbers the items they post. Set
 * the system property renren.server to {@link #address()} and the stand-ins send it what the code
 * sends to Renren's hosts.
 */
public class RenrenServer {
	private static final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final LinkedHashMap<Long, String> users;
	private int lastId;

	public RenrenServer(LinkedHashMap<Long, String> users) throws Exception {
		this.users = users;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				answer(exchange, 500, error("internal_error", String.valueOf(e)));
			}
		});
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A new access token of a user: random hex, then '-' and the user's id. */
	public static String token(long userId) {
		return Long.toHexString(random.nextLong()) + "-" + userId;
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = type != null && type.startsWith("multipart/form-data")
				? multipart(body, type.substring(type.indexOf("boundary=") + 9))
				: form(exchange.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
		if (path.equals("/oauth/v2/wap/authorize")) {
			String clientId = params.get("client_id");
			// Renren's own page has the user sign in and grant the scopes; this stub skips that
			// and redirects at once with a token for the first user it holds.
			String fragment = clientId == null || clientId.isEmpty()
					? "error=invalid_client&error_description=" + encode("client_id is missing")
					: "access_token=" + token(users.keySet().iterator().next()) + "&expires_in=2592000&scope="
							+ encode(params.get("scope"));
			exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#" + fragment);
			answer(exchange, 302, null);
			return;
		}
		if (path.equals("/renren_api/session_key")) {
			Long user = id(params.get("oauth_token"));
			JSONObject renrenToken = new JSONObject().put("session_key", token(user))
					.put("session_secret", Long.toHexString(random.nextLong())).put("expires_in", 2592000);
			answer(exchange, 200, new JSONObject().put("renren_token", renrenToken)
					.put("user", new JSONObject().put("id", user)));
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		Long caller = auth == null || !auth.startsWith("Bearer ") ? null : id(auth);
		if (caller == null || !users.containsKey(caller)) {
			answer(exchange, 401, error("invalid_authorization", "no valid bearer token"));
			return;
		}
		if (path.equals("/v2/user/get") || path.equals("/v2/user/friend/list")) {
			Long userId = id("-" + params.get("userId"));
			if (userId == null || !users.containsKey(userId)) {
				answer(exchange, 404, error("invalid_user", "no user " + params.get("userId")));
			} else if (path.equals("/v2/user/get")) {
				answer(exchange, 200, new JSONObject().put("response", user(userId)));
			} else {
				JSONArray friends = new JSONArray();
				int size = Integer.parseInt(params.get("pageSize"));
				int skip = (Integer.parseInt(params.get("pageNumber")) - 1) * size;
				// Every other user held counts as a friend here, whereas Renren lists only the
				// user's actual friends.
				for (long friend : users.keySet()) {
					if (friend != userId && skip-- <= 0 && friends.length() < size) {
						friends.put(user(friend));
					}
				}
				answer(exchange, 200, new JSONObject().put("response", friends));
			}
			return;
		}
		if (!path.matches("/v2/(status|feed|share/url|photo)/(put|upload)")) {
			answer(exchange, 404, error("invalid_api", "no api " + path));
			return;
		}
		JSONObject item = new JSONObject(params);
		if (params.containsKey("file")) {
			item.remove("file");
			item.put("size", params.get("file").length());
		}
		synchronized (this) {
			item.put("id", ++lastId);
		}
		answer(exchange, 200, new JSONObject().put("response", item));
	}

	/** The user id that ends a token, after its last '-'; null where there is none. */
	private static Long id(String token) {
		try {
			return Long.parseLong(token.substring(token.lastIndexOf('-') + 1));
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject user(long id) throws Exception {
		return new JSONObject().put("id", id).put("name", users.get(id));
	}

	private static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		for (String pair : text.split("&")) {
			int split = pair.indexOf('=');
			if (split > 0) {
				params.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The parts of a multipart/form-data body; a file part's value keeps one char a byte. */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> params = new HashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd > 0 && name > 0) {
				String value = part.substring(headEnd + 4, part.length() - 2);
				params.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.contains("filename=\"")
						? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int status, JSONObject json) throws java.io.IOException {
		byte[] body = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
