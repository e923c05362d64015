/*
 * Stand-in for the Starlike server and its web sign-in pages, the maker's more-apps feed and the
 * image-scaling host, all on one port of this machine. Users, their services, profile names, push
 * tags, likes, bookmarks and mutes live in memory; the activities (the posts the real server
 * gathers from the social networks) and the more-apps list are its input, given by a run.
 * It stands in for the Facebook Graph API's posts too (https.Handler sends graph.facebook.com here).
 *
 * REST contract (every /api/ answer is HTTP 200 with {"response": {"statusCode": N, "data": {...}}};
 * 401 for an unknown access_token; GET takes parameters in the query, POST in a form body):
 *   POST api/token            service, twitter_access_token + twitter_access_token_secret | google_one_time_authorization_code -> accessToken
 *   GET  api/services         access_token -> userName, pushTag, services[serviceName, added, token, userInfo.displayName, verifier]
 *   POST api/services/add     access_token, service + the credentials above
 *   POST api/services/delete  access_token, service
 *   GET  api/services/webauth access_token, service -> url (the sign-in page that adds the service)
 *   GET  api/activities       access_token, services (comma list), older_id, count -> activities, trendingActivities
 *   GET  api/bookmarks        access_token, older_id, count -> activities, trendingActivities
 *   GET  api/activity         access_token, id -> activities, trendingActivities
 *   POST api/like, api/unlike, api/bookmark, api/unbookmark   access_token, id -> the activity for this user
 *   POST api/profile          access_token, profile_name (479 when another user holds it)
 *   GET  api/mutes            access_token -> mutes[id, serviceType, displayName, screenName]
 *   POST api/mute, api/unmute access_token, service, user_id[, display_name, screen_name]
 *   GET  oauth2/auth          login_hint[, access_token] -> 302 to aolid://aol.starlike#access_token=...&token_type=bearer
 *   GET  moreapps             -> {"apps": [...]} or 500 when no apps are set
 *   GET  photo                url, scaleWidth[, scaleHeight, crop] -> PNG (404 when url gives no image)
 *   GET  files/<path>         what putFile stored
 *   GET  v1.0/<idFromService> access_token (a user's Facebook token) -> id, type (its first media's type, or status; a video
 *                             with source, the video's URL); else 400 {"error": {...}}
 */
package com.garrobex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarlikeStubServer {

	public static final int PORT = 8990;

	private static final List<String> SERVICES = Arrays.asList("FACEBOOK", "GOOGLE", "LINKEDIN", "TWITTER");

	private static class User {
		final String token = UUID.randomUUID().toString();
		final int number;
		String name;
		/** service name -> {display name, the service's token (for Google the verifier)} */
		final Map<String, String[]> services = new HashMap<>();
		final Set<String> likes = new HashSet<>();
		final Map<String, Long> bookmarks = new HashMap<>();
		/** "SERVICE/id" -> the mute as answered */
		final Map<String, JSONObject> mutes = new LinkedHashMap<>();

		User(int number) {
			this.number = number;
		}
	}

	private record StoredFile(byte[] data, String contentType) {
	}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, JSONObject> activities = new LinkedHashMap<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	private JSONArray moreApps;
	private HttpServer server;
	private ExecutorService executor;

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
		// Several threads, since a /photo request fetches its picture from this same server.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** One post with id, serviceName, title, url, shareUrl, timestamp, likers, posters, medias, canLike, totalLikes, trending. */
	public synchronized void addActivity(JSONObject activity) {
		activities.put(activity.optString("id"), activity);
	}

	/** The more-apps list; null makes the feed fail. */
	public synchronized void setMoreApps(JSONArray apps) {
		moreApps = apps;
	}

	/** Served at http://localhost:PORT/files/path */
	public synchronized void putFile(String path, byte[] data, String contentType) {
		files.put(path, new StoredFile(data, contentType));
	}

	public synchronized String pushTagOf(String token) {
		User user = users.get(token);
		return (user == null) ? null : pushTag(user);
	}

	/**
	 * Plays the browser: asks this server for the path and query of a sign-in URL the app loads and
	 * returns where it redirects (aolid://aol.starlike#access_token=...), or null.
	 */
	public String signInRedirect(String url) throws IOException {
		URI uri = URI.create(url);
		URL local = new URL("http://localhost:" + PORT + uri.getRawPath() + "?" + uri.getRawQuery());
		HttpURLConnection connection = (HttpURLConnection) local.openConnection(Proxy.NO_PROXY);
		connection.setInstanceFollowRedirects(false);
		connection.getResponseCode();
		return connection.getHeaderField("Location");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// Requests through the proxy setting carry an absolute URI; only its path counts.
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			if (path.startsWith("/api/")) {
				send(exchange, 200, "application/json", api(path.substring(5), params).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/oauth2/auth")) {
				String location = signIn(params);
				if (location != null) {
					exchange.getResponseHeaders().set("Location", location);
				}
				send(exchange, (location == null) ? 400 : 302, "text/plain", new byte[0]);
			} else if (path.equals("/moreapps")) {
				String apps = moreApps();
				send(exchange, (apps == null) ? 500 : 200, "application/json", (apps == null) ? new byte[0] : apps.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/photo")) {
				photo(exchange, params);
			} else if (path.startsWith("/v1.0/")) {
				JSONObject post = graphPost(path.substring(6), params.get("access_token"));
				send(exchange, post.has("error") ? 400 : 200, "application/json", post.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				StoredFile file = path.startsWith("/files/") ? file(path.substring(7)) : null;
				send(exchange, (file == null) ? 404 : 200, (file == null) ? "text/plain" : file.contentType(), (file == null) ? new byte[0] : file.data());
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private synchronized String api(String path, Map<String, String> params) throws JSONException {
		String service = params.get("service");
		if (path.equals("token")) {
			String credential = credential(params);
			return (credential == null) ? envelope(401, null) : envelope(200, new JSONObject().put("accessToken", newUser(service, credential).token));
		}
		User user = users.get(params.get("access_token"));
		if (user == null) {
			return envelope(401, null);
		}
		String id = params.get("id");
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		switch (path) {
		case "services":
			return envelope(200, services(user));
		case "services/add":
			String credential = credential(params);
			if (credential == null) {
				return envelope(401, null);
			}
			addService(user, service, credential);
			return envelope(200, new JSONObject());
		case "services/delete":
			user.services.remove(service);
			return envelope(200, new JSONObject());
		case "services/webauth":
			return envelope(200, new JSONObject().put("url", "https://auth.service.example/oauth2/auth?response_type=token&client_id=1&login_hint="
					+ service + "&access_token=" + user.token));
		case "activities":
			Set<String> asked = new HashSet<>(Arrays.asList(params.getOrDefault("services", "").split(",")));
			return envelope(200, page(user, sorted(activities.values(), a -> a.optLong("timestamp")), params.get("older_id"), asked, count));
		case "bookmarks":
			List<JSONObject> bookmarked = new ArrayList<>();
			for (String bookmarkedId : user.bookmarks.keySet()) {
				bookmarked.add(activities.get(bookmarkedId));
			}
			return envelope(200, page(user, sorted(bookmarked, a -> user.bookmarks.get(a.optString("id"))), params.get("older_id"), null, count));
		case "activity":
			return activities.containsKey(id) ? envelope(200, page(user, List.of(activities.get(id)), null, null, 1)) : envelope(404, null);
		case "like":
		case "unlike":
		case "bookmark":
		case "unbookmark":
			if (!activities.containsKey(id)) {
				return envelope(404, null);
			}
			if (path.equals("like")) {
				user.likes.add(id);
			} else if (path.equals("unlike")) {
				user.likes.remove(id);
			} else if (path.equals("bookmark")) {
				user.bookmarks.put(id, System.currentTimeMillis());
			} else {
				user.bookmarks.remove(id);
			}
			return envelope(200, forUser(user, activities.get(id)));
		case "profile":
			String name = params.get("profile_name");
			for (User other : users.values()) {
				if (other != user && name.equalsIgnoreCase(other.name)) {
					return envelope(479, null);
				}
			}
			user.name = name;
			return envelope(200, new JSONObject());
		case "mutes":
			return envelope(200, new JSONObject().put("mutes", new JSONArray(user.mutes.values())));
		case "mute":
			user.mutes.put(muteKey(service, params.get("user_id")), new JSONObject().put("id", params.get("user_id")).put("serviceType", service)
					.put("displayName", params.get("display_name")).put("screenName", params.get("screen_name")));
			return envelope(200, new JSONObject());
		case "unmute":
			user.mutes.remove(muteKey(service, params.get("user_id")));
			return envelope(200, new JSONObject());
		default:
			return envelope(404, null);
		}
	}

	/** The service's own token when the credentials are usable: a Twitter token and secret, or a Google one-time code. */
	private static String credential(Map<String, String> params) {
		String service = params.get("service");
		String token = params.get("twitter_access_token");
		String code = params.get("google_one_time_authorization_code");
		if ("TWITTER".equals(service)) {
			return isEmpty(token) || isEmpty(params.get("twitter_access_token_secret")) ? null : token;
		}
		return "GOOGLE".equals(service) && !isEmpty(code) ? code : null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private synchronized String signIn(Map<String, String> params) {
		String service = params.get("login_hint");
		if (!SERVICES.contains(service)) {
			return null;
		}
		// With the token of a signed-in user the page adds the service to that user.
		User user = users.get(params.get("access_token"));
		if (user == null) {
			user = newUser(service, UUID.randomUUID().toString());
		} else {
			addService(user, service, UUID.randomUUID().toString());
		}
		return "aolid://aol.starlike#access_token=" + user.token + "&token_type=bearer";
	}

	private User newUser(String service, String serviceToken) {
		User user = new User(users.size() + 1);
		users.put(user.token, user);
		addService(user, service, serviceToken);
		return user;
	}

	private static void addService(User user, String service, String serviceToken) {
		String displayName = service.charAt(0) + service.substring(1).toLowerCase() + " user " + user.number;
		user.services.put(service, new String[] { displayName, serviceToken });
	}

	private static String pushTag(User user) {
		return "user-" + user.number;
	}

	private static JSONObject services(User user) throws JSONException {
		JSONArray list = new JSONArray();
		for (String name : SERVICES) {
			String[] added = user.services.get(name);
			JSONObject service = new JSONObject().put("serviceName", name).put("added", added != null);
			if (added != null) {
				service.put("token", added[1]).put("userInfo", new JSONObject().put("displayName", added[0]));
				if (name.equals("GOOGLE")) {
					service.put("verifier", added[1]);
				}
			}
			list.put(service);
		}
		return new JSONObject().put("userName", user.name).put("pushTag", pushTag(user)).put("services", list);
	}

	/** Newest first by the key, then by id. */
	private static List<JSONObject> sorted(Collection<JSONObject> items, ToLongFunction<JSONObject> key) {
		List<JSONObject> list = new ArrayList<>(items);
		list.sort(Comparator.comparingLong(key).thenComparing(a -> a.optString("id")).reversed());
		return list;
	}

	/**
	 * Up to count activities after older_id in the sorted list, from the asked-for services (all
	 * when null), leaving out cards that only muted people liked; the trending ones again apart.
	 */
	private JSONObject page(User user, List<JSONObject> sorted, String olderId, Set<String> services, int count) throws JSONException {
		int from = 0;
		if (olderId != null) {
			from = sorted.size();
			for (int i = 0; i < sorted.size(); i++) {
				if (sorted.get(i).optString("id").equals(olderId)) {
					from = i + 1;
				}
			}
		}
		JSONArray page = new JSONArray();
		JSONArray trending = new JSONArray();
		for (int i = from; i < sorted.size() && page.length() < count; i++) {
			JSONObject activity = forUser(user, sorted.get(i));
			boolean mutedOnly = likerCount(activity) == 0 && likerCount(sorted.get(i)) > 0;
			if (mutedOnly || services != null && !services.contains(activity.optString("serviceName"))) {
				continue;
			}
			page.put(activity);
			if (activity.optBoolean("trending")) {
				trending.put(activity);
			}
		}
		return new JSONObject().put("activities", page).put("trendingActivities", trending);
	}

	/** A copy of the activity without the likes of people this user muted, with liked and bookmarkedTime for this user. */
	private static JSONObject forUser(User user, JSONObject activity) throws JSONException {
		JSONObject copy = new JSONObject(activity.toString());
		JSONArray likers = new JSONArray();
		for (int i = 0; i < likerCount(activity); i++) {
			JSONObject liker = activity.getJSONArray("likers").getJSONObject(i);
			if (!user.mutes.containsKey(muteKey(liker.optString("serviceName", activity.optString("serviceName")), liker.optString("id")))) {
				likers.put(liker);
			}
		}
		String id = activity.optString("id");
		return copy.put("likers", likers).put("totalLikes", activity.optInt("totalLikes") - likerCount(activity) + likers.length())
				.put("liked", user.likes.contains(id)).put("bookmarkedTime", user.bookmarks.getOrDefault(id, 0L));
	}

	private static int likerCount(JSONObject activity) {
		JSONArray likers = activity.optJSONArray("likers");
		return (likers == null) ? 0 : likers.length();
	}

	private static String muteKey(String service, String userId) {
		return String.valueOf(service).toUpperCase() + "/" + userId;
	}

	private static String envelope(int statusCode, JSONObject data) throws JSONException {
		return new JSONObject().put("response", new JSONObject().put("statusCode", statusCode).put("data", data)).toString();
	}

	private synchronized String moreApps() throws JSONException {
		return (moreApps == null) ? null : new JSONObject().put("apps", moreApps).toString();
	}

	/** The Graph API's post for the activity with this idFromService, from its first media, or a Graph error. */
	private synchronized JSONObject graphPost(String id, String accessToken) throws JSONException {
		boolean signedIn = false;
		for (User user : users.values()) {
			String[] facebook = user.services.get("FACEBOOK");
			signedIn |= facebook != null && facebook[1].equals(accessToken);
		}
		if (!signedIn) {
			return graphError("Invalid OAuth access token.", "OAuthException", 190);
		}
		for (JSONObject activity : activities.values()) {
			if (id.equals(activity.optString("idFromService", null))) {
				JSONArray medias = activity.optJSONArray("medias");
				JSONObject media = (medias == null) ? null : medias.optJSONObject(0);
				String type = (media == null) ? "status" : media.optString("type");
				JSONObject post = new JSONObject().put("id", id).put("type", type);
				return type.equals("video") ? post.put("source", media.optString("url")) : post;
			}
		}
		return graphError("Unsupported get request.", "GraphMethodException", 100);
	}

	private static JSONObject graphError(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}

	private synchronized StoredFile file(String path) {
		return files.get(path);
	}

	/**
	 * Fetches the picture at url and scales it to scaleWidth keeping its shape, or into scaleWidth x
	 * scaleHeight: crop=1 covers the box and cuts the middle out, otherwise it fits inside.
	 */
	private void photo(HttpExchange exchange, Map<String, String> params) throws IOException {
		BufferedImage source;
		try {
			source = ImageIO.read(new URL(params.get("url")));
		} catch (IOException e) {
			source = null;
		}
		if (source == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		int width = Integer.parseInt(params.get("scaleWidth"));
		double scaleX = width / (double) source.getWidth();
		int height = params.containsKey("scaleHeight") ? Integer.parseInt(params.get("scaleHeight")) : 0;
		double scaleY = (height > 0) ? height / (double) source.getHeight() : scaleX;
		boolean crop = height > 0 && "1".equals(params.get("crop"));
		double scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		int drawWidth = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int drawHeight = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage scaled = crop ? new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
				: new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(source, (scaled.getWidth() - drawWidth) / 2, (scaled.getHeight() - drawHeight) / 2, drawWidth, drawHeight, null);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	/** The query and, for a form POST, the body, decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : (((query == null) ? "" : query) + "&" + body).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
