// Stand-in for the OVX gateway (service-gateway.example/v1/...): checks the request signature, keeps
// sessions, screens and layers with ids it makes and answers the XML the SDK reads (no media); keeps the
// messages its services send, by recipient, for the recipient's phone to read (GET /inbox?to=...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Gateway {
	/** A group's screen that has no layer yet is being set up by its creator for this long. */
	private static final long SETUP_MILLIS = 3000;

	private final Map<String, Screen> sessions = new HashMap<String, Screen>();
	private final Map<String, Screen> groups = new HashMap<String, Screen>();
	private final Map<String, List<String>> inboxes = new HashMap<String, List<String>>();
	private int screens, records, messages;

	static class Screen {
		String sessionId, screenId, apiKey, creator, layout, recordRef;
		long created;
		int nextLayer = 1;
		final Map<String, String> layers = new LinkedHashMap<String, String>();
	}

	synchronized void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
		String xml = StandInServer.text(StandInServer.body(exchange));
		String apiKey = query.get("api_key"), client = query.get("clientId");
		if (path.equals("/inbox")) {
			// what the recipient's phone got: the contents sent to "to", a line each, oldest first
			List<String> inbox = inboxes.get(query.get("to"));
			StandInServer.send(exchange, 200, "text/plain", inbox == null ? "" : String.join("\n", inbox));
		} else if (empty(client)) {
			reply(exchange, 200, error(2, "clientId is required"));
		} else if (path.equals("/v1/ocScreen/session.join")) {
			// the address of a direct call: joins an existing session, answers a SIP address line
			Screen screen = sessions.get(query.get("sessionId"));
			if (screen == null) {
				reply(exchange, 200, error(3, "Unknown session"));
			} else {
				String layer = addLayer(screen, client);
				reply(exchange, 200, "sip:" + screen.screenId + "_" + layer + "@" + host + ":5060:udp:"
						+ screen.sessionId + ":" + layer);
			}
		} else if (!signed(exchange, apiKey)) {
			reply(exchange, 403, error(1, "Invalid signature"));
		} else if (path.equals("/v1/ocScreen/session.create")) {
			create(exchange, host, apiKey, client, query.get("usrGrpName"), xml);
		} else if (path.startsWith("/v1/ovxService/service.")) {
			String profile = path.substring(23), type = attr(xml, "template", "type");
			String to = element(xml, "to"), content = element(xml, "content");
			if (empty(profile) || empty(type) || empty(to) || empty(content))
				reply(exchange, 200, error(2, "template type, to and content are required"));
			else {
				to = StandInServer.decode(to);
				inboxes.computeIfAbsent(to, recipient -> new ArrayList<String>()).add(content);
				reply(exchange, 200, "<ovxServiceResponse><code>0</code><messageId>" + (++messages) + "</messageId><service>"
						+ escape(profile) + "</service><to>" + escape(to) + "</to></ovxServiceResponse>");
			}
		} else {
			Screen screen = sessions.get(query.get("sessionId"));
			if (screen == null || !screen.screenId.equals(query.get("screenId")) || !screen.apiKey.equals(apiKey))
				reply(exchange, 200, error(3, "Unknown session or screen"));
			else
				screen(exchange, host, path, query, xml, screen, client);
		}
	}

	private void create(HttpExchange exchange, String host, String apiKey, String client, String group, String xml)
			throws IOException {
		String maxLayers = element(xml, "maxLayers");
		if (xml.indexOf("<createScreen") < 0 || maxLayers == null || !maxLayers.matches("\\d+")) {
			reply(exchange, 200, error(2, "createScreen with screenParameters/maxLayers is required"));
			return;
		}
		Screen screen = empty(group) ? null : groups.get(apiKey + "/" + group);
		long now = System.currentTimeMillis();
		if (screen != null && screen.layers.isEmpty() && !screen.creator.equals(client)) {
			if (now - screen.created < SETUP_MILLIS) {
				// another participant is still setting the group's screen up
				reply(exchange, 200, "<ovxResponse><code>7</code><errReason>Screen being set up</errReason><retryTimerVal>"
						+ (SETUP_MILLIS - (now - screen.created)) + "</retryTimerVal></ovxResponse>");
				return;
			}
			screen = null;
		}
		if (screen == null) {
			screen = new Screen();
			screen.sessionId = StandInServer.token();
			screen.screenId = "scr" + (++screens);
			screen.apiKey = apiKey;
			screen.creator = client;
			screen.created = now;
			sessions.put(screen.sessionId, screen);
			if (!empty(group))
				groups.put(apiKey + "/" + group, screen);
		}
		reply(exchange, 200, "<ovxResponse>" + ok(screen) + "<broadcastUrl>" + origin(exchange) + "/v1/broadcast/"
				+ screen.screenId + "</broadcastUrl></ovxResponse>");
	}

	private void screen(HttpExchange exchange, String host, String path, Map<String, String> query, String xml,
			Screen screen, String client) throws IOException {
		String answer;
		if (path.equals("/v1/ocScreen/screen.layer.add")) {
			if (empty(attr(xml, "add", "layerType")) || empty(attr(xml, "src", "location"))) {
				reply(exchange, 200, error(2, "add layerType and src location are required"));
				return;
			}
			String layer = addLayer(screen, client);
			answer = "<layerId>" + layer + "</layerId><layerUrl>" + screen.screenId + "_" + layer + "@" + host
					+ ":5060</layerUrl>";
		} else if (path.equals("/v1/ocScreen/screen.layer.switch")) {
			String from = attr(xml, "switch", "layerId"), to = attr(xml, "new", "layerId");
			if (from == null || to == null) {
				reply(exchange, 200, error(2, "switch layerId and new layerId are required"));
				return;
			}
			if (!screen.layers.containsKey(from) || !(to.equals("0") || screen.layers.containsKey(to))) {
				reply(exchange, 200, error(4, "Unknown layer"));
				return;
			}
			answer = "<layerId>" + escape(from) + "</layerId><newLayerId>" + escape(to) + "</newLayerId>";
		} else if (path.equals("/v1/ocScreen/screen.layout")) {
			String template = attr(xml, "layout", "template"), layout = element(xml, "newLayout");
			if (empty(template) || empty(layout)) {
				reply(exchange, 200, error(2, "layout template and newLayout are required"));
				return;
			}
			screen.layout = layout;
			answer = "<template>" + escape(template) + "</template><newLayout>" + escape(layout) + "</newLayout>";
		} else if (path.equals("/v1/ocScreen/screen.record")) {
			String action = query.get("action"), layer = attr(xml, "record", "layerId");
			String ref = element(xml, "recordRef");
			if (!"start".equals(action) && !"stop".equals(action)) {
				reply(exchange, 200, error(2, "action start or stop is required"));
				return;
			}
			if (layer == null || !screen.layers.containsKey(layer)) {
				reply(exchange, 200, error(4, "Unknown layer"));
				return;
			}
			if (action.equals("start")) {
				if (screen.recordRef != null) {
					reply(exchange, 200, error(5, "Already recording"));
					return;
				}
				ref = screen.recordRef = "rec" + (++records);
			} else if (screen.recordRef == null || !screen.recordRef.equals(ref)) {
				reply(exchange, 200, error(4, "Unknown recordRef"));
				return;
			} else {
				screen.recordRef = null;
			}
			answer = "<recordRef>" + ref + "</recordRef><recordUrl>" + origin(exchange) + "/v1/records/" + ref
					+ ".mp4</recordUrl>";
		} else if (path.equals("/v1/ocScreen/screen.layer.delete")) {
			String layer = query.get("layer");
			if (screen.layers.remove(layer) == null) {
				reply(exchange, 200, error(4, "Unknown layer"));
				return;
			}
			answer = "<layerId>" + escape(layer) + "</layerId>";
		} else {
			reply(exchange, 404, error(2, "Unknown request " + path));
			return;
		}
		reply(exchange, 200, "<ovxResponse>" + ok(screen) + answer + "</ovxResponse>");
	}

	private static String addLayer(Screen screen, String client) {
		String layer = String.valueOf(screen.nextLayer++);
		screen.layers.put(layer, client);
		return layer;
	}

	/** signature = Base64 of HmacSHA1 over the request's origin + path?query up to "&signature=", keyed with api_key. */
	private static boolean signed(HttpExchange exchange, String apiKey) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int at = query == null ? -1 : query.indexOf("&signature=");
		if (at < 0 || empty(apiKey))
			return false;
		String url = origin(exchange) + exchange.getRequestURI().getRawPath()
				+ "?" + query.substring(0, at);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] expected = java.util.Base64.getEncoder().encode(mac.doFinal(url.getBytes("UTF-8")));
			byte[] given = StandInServer.decode(query.substring(at + 11)).trim().getBytes("UTF-8");
			return MessageDigest.isEqual(expected, given);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The scheme and Host the request came in with: "https://service-gateway.example" over TLS. */
	private static String origin(HttpExchange exchange) {
		return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
	}

	private static String ok(Screen screen) {
		return "<code>0</code><sessionId>" + screen.sessionId + "</sessionId><screenId>" + screen.screenId + "</screenId>";
	}

	private static String error(int code, String reason) {
		return "<ovxResponse><code>" + code + "</code><errReason>" + escape(reason) + "</errReason></ovxResponse>";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		StandInServer.send(exchange, status, body.startsWith("sip:") ? "text/plain" : "application/xml", body);
	}

	static String attr(String xml, String tag, String name) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*?\\b" + name + "\\s*=\\s*(['\"])(.*?)\\1").matcher(xml);
		return m.find() ? m.group(2) : null;
	}

	static String element(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	static boolean empty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
