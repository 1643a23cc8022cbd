// Stand-in for the sharing services' servers: the services list and icons (cache.addthiscdn.com), Twitter
// OAuth sign-in and status posting, Twitpic upload, Tumblr sign-in and posting, with fixed test accounts.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Sharing {
	/** The test accounts: Twitter user name and Tumblr e-mail, each with its password. */
	static final String TWITTER_USER = "tester", TWITTER_PASSWORD = "standin-pass";
	static final String TUMBLR_EMAIL = "tester@example.com", TUMBLR_PASSWORD = "standin-pass";

	static class Token {
		String secret, callback, verifier;
		boolean access;
	}

	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private int statuses, pictures, posts;

	synchronized void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String key = host + path;
		if (host.equals("cache.addthiscdn.com")) {
			cdn(exchange, host, path);
		} else if (key.equals("twitter.com/oauth/request_token")) {
			Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
			if (oauth == null || Gateway.empty(oauth.get("oauth_callback"))) {
				StandInServer.send(exchange, 401, "text/plain", "Failed to validate oauth signature and token");
				return;
			}
			Token token = new Token();
			token.secret = StandInServer.token();
			token.callback = oauth.get("oauth_callback");
			String id = StandInServer.token();
			tokens.put(id, token);
			form(exchange, "oauth_token=" + id + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
		} else if (key.equals("twitter.com/oauth/authorize")) {
			authorize(exchange);
		} else if (key.equals("twitter.com/oauth/access_token")) {
			Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
			Token token = oauth == null ? null : tokens.get(oauth.get("oauth_token"));
			// A request token is traded for an access token only once and only with the matching
			// verifier, but the consumer key is never looked up, unlike Twitter, which rejects
			// keys of unregistered applications.
			if (token == null || token.access || token.verifier == null || !token.verifier.equals(oauth.get("oauth_verifier"))) {
				StandInServer.send(exchange, 401, "text/plain", "Invalid / expired Token");
				return;
			}
			tokens.remove(oauth.get("oauth_token"));
			Token access = new Token();
			access.secret = StandInServer.token();
			access.access = true;
			String id = "1-" + StandInServer.token();
			tokens.put(id, access);
			// Every exchange answers user_id 1 and the one test screen name, whoever signed in,
			// unlike Twitter, which returns the id and screen name of the account that authorized
			// the token.
			form(exchange, "oauth_token=" + id + "&oauth_token_secret=" + access.secret + "&user_id=1&screen_name="
					+ TWITTER_USER);
		} else if (key.equals("twitter.com/statuses/update.xml")) {
			String status = StandInServer.params(StandInServer.text(StandInServer.body(exchange))).get("status");
			if (!signedIn(exchange.getRequestHeaders().getFirst("Authorization")))
				StandInServer.send(exchange, 401, "application/xml", "<hash><error>Could not authenticate you.</error></hash>");
			else if (Gateway.empty(status))
				StandInServer.send(exchange, 403, "application/xml", "<hash><error>Status is missing.</error></hash>");
			else
				StandInServer.send(exchange, 200, "application/xml", "<status><id>" + (++statuses) + "</id><text>"
						+ Gateway.escape(status) + "</text><user><screen_name>" + TWITTER_USER + "</screen_name></user></status>");
		} else if (key.equals("api.twitpic.com/2/upload.json")) {
			Map<String, String> parts = multipart(exchange);
			// For OAuth Echo the provider address only has to be non-empty, and the forwarded
			// header is checked against this server's own access tokens, unlike Twitpic, which
			// sends that header to the provider address to verify the credentials.
			if (Gateway.empty(exchange.getRequestHeaders().getFirst("X-Auth-Service-Provider"))
					|| !signedIn(exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization")))
				StandInServer.send(exchange, 401, "application/json",
						"{\"errors\":[{\"code\":401,\"message\":\"Could not authenticate you\"}]}");
			else if (Gateway.empty(parts.get("key")) || parts.get("message") == null || !file(parts.get("media")))
				StandInServer.send(exchange, 400, "application/json",
						"{\"errors\":[{\"code\":400,\"message\":\"key, message and media are required\"}]}");
			else {
				String id = Integer.toString(++pictures, 36);
				StandInServer.send(exchange, 200, "application/json", "{\"id\":\"" + id + "\",\"size\":"
						+ parts.get("media").length() + ",\"url\":\"http://twitpic.com/" + id + "\",\"user\":{\"screen_name\":\""
						+ TWITTER_USER + "\"}}");
			}
		} else if (key.equals("www.tumblr.com/api/authenticate")) {
			Map<String, String> form = StandInServer.params(StandInServer.text(StandInServer.body(exchange)));
			if (tumblrSignedIn(exchange, form)) {
				String name = TUMBLR_EMAIL.substring(0, TUMBLR_EMAIL.indexOf('@'));
				StandInServer.send(exchange, 200, "text/xml", "<tumblr version=\"1.0\"><user email=\"" + TUMBLR_EMAIL
						+ "\"/><tumblelog name=\"" + name + "\" url=\"http://" + name + ".tumblr.com/\"/></tumblr>");
			}
		} else if (key.equals("www.tumblr.com/api/write")) {
			Map<String, String> parts = multipart(exchange);
			if (!tumblrSignedIn(exchange, parts))
				return;
			// Only photo posts are accepted, unlike Tumblr's write API, which also takes text,
			// quote, link and other post types.
			if (!"photo".equals(parts.get("type")))
				StandInServer.send(exchange, 400, "text/plain", "Unsupported post type: " + parts.get("type"));
			else if (!file(parts.get("data")))
				StandInServer.send(exchange, 400, "text/plain", "Photo data is required");
			else
				StandInServer.send(exchange, 200, "text/plain", String.valueOf(1000 + ++posts));
		} else {
			StandInServer.send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The services list (standin/services.json, icon32 made absolute on this host) and the icons it names. */
	private void cdn(HttpExchange exchange, String host, String path) throws IOException {
		String icons = "/icons/v1/thumbs/32x32/";
		byte[] data = null;
		if (path.equals("/services/v1/sharing.en.json")) {
			data = resource("services.json");
			if (data != null) {
				String list = StandInServer.text(data).replaceAll("(\"icon32\"\\s*:\\s*\")([^\"]+)\"",
						"$1http://" + host + icons + "$2.png\"");
				StandInServer.send(exchange, 200, "application/json", list);
				return;
			}
		} else if (path.startsWith(icons) && path.endsWith(".png")) {
			data = resource("icons/" + path.substring(icons.length()).replaceAll("[^\\w.]", ""));
		}
		if (data == null)
			StandInServer.send(exchange, 404, "text/plain", "Not found");
		else
			StandInServer.send(exchange, 200, "image/png", data);
	}

	/** The sign-in page the authorize address opens: a form, and on the test account the callback with the verifier. */
	private void authorize(HttpExchange exchange) throws IOException {
		boolean post = exchange.getRequestMethod().equals("POST");
		Map<String, String> form = StandInServer.params(post ? StandInServer.text(StandInServer.body(exchange))
				: exchange.getRequestURI().getRawQuery());
		String id = form.get("oauth_token");
		Token token = id == null ? null : tokens.get(id);
		if (token == null || token.access) {
			StandInServer.send(exchange, 401, "text/html", "<html><body>Invalid request token.</body></html>");
		} else if (post && TWITTER_USER.equals(form.get("username")) && TWITTER_PASSWORD.equals(form.get("password"))) {
			token.verifier = StandInServer.token();
			if (token.callback.equals("oob")) {
				StandInServer.send(exchange, 200, "text/html", "<html><body>PIN: " + token.verifier + "</body></html>");
			} else {
				exchange.getResponseHeaders().set("Location", token.callback + (token.callback.contains("?") ? "&" : "?")
						+ "oauth_token=" + id + "&oauth_verifier=" + token.verifier);
				StandInServer.send(exchange, 302, "text/html", "");
			}
		} else {
			StandInServer.send(exchange, post ? 401 : 200, "text/html", "<html><body>" + (post ? "Wrong user name or password." : "")
					+ "<form method=\"post\" action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
					+ id + "\"/><input name=\"username\"/><input type=\"password\" name=\"password\"/>"
					+ "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
		}
	}

	private boolean signedIn(String authorization) {
		Map<String, String> oauth = oauth(authorization);
		Token token = oauth == null ? null : tokens.get(oauth.get("oauth_token"));
		return token != null && token.access;
	}

	/** The oauth_* parameters of a well-formed OAuth HMAC-SHA1 header, or null. */
	private static Map<String, String> oauth(String header) {
		if (header == null || !header.startsWith("OAuth "))
			return null;
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find())
			oauth.put(m.group(1), StandInServer.decode(m.group(2)));
		for (String name : new String[] { "oauth_consumer_key", "oauth_nonce", "oauth_signature" })
			if (Gateway.empty(oauth.get(name)))
				return null;
		String timestamp = oauth.get("oauth_timestamp");
		// Only the shape of the header is checked, so any signature, nonce and numeric timestamp
		// pass, unlike Twitter, which recomputes the HMAC-SHA1 signature from the consumer and
		// token secrets and refuses stale timestamps and reused nonces.
		return "HMAC-SHA1".equals(oauth.get("oauth_signature_method")) && timestamp != null && timestamp.matches("\\d+")
				? oauth : null;
	}

	private static boolean file(String part) {
		return part != null && part.length() > 0;
	}

	private static boolean tumblrSignedIn(HttpExchange exchange, Map<String, String> fields) throws IOException {
		if (Gateway.empty(fields.get("email")) || Gateway.empty(fields.get("password")))
			StandInServer.send(exchange, 400, "text/plain", "Email and password are required.");
		else if (!TUMBLR_EMAIL.equals(fields.get("email")) || !TUMBLR_PASSWORD.equals(fields.get("password")))
			StandInServer.send(exchange, 403, "text/plain", "Invalid credentials.");
		else
			return true;
		return false;
	}

	/** The fields of a multipart/form-data body; values keep their bytes as ISO-8859-1 characters, text is UTF-8. */
	private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
		Map<String, String> parts = new HashMap<String, String>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!boundary.find())
			return parts;
		String body = new String(StandInServer.body(exchange), "ISO-8859-1");
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			String value = part.substring(head + 4);
			value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
			boolean file = part.substring(0, head).contains("filename=");
			parts.put(name.group(1), file ? value : StandInServer.text(value.getBytes("ISO-8859-1")));
		}
		return parts;
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = Sharing.class.getResourceAsStream("/standin/" + name);
		return in == null ? null : StandInServer.read(in);
	}

	private static void form(HttpExchange exchange, String body) throws IOException {
		StandInServer.send(exchange, 200, "application/x-www-form-urlencoded", body);
	}
}
