// Stand-in for the OPX messaging service: https://domain-lookup.example/opx/getOPXDomain.php names the WebSocket
// hub, and the hub (wss://<that>/msgpipe) registers clients and relays MSG_REQUEST / MSG_RESPONSE between them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

class OpxHub {
	private final Map<String, WebSocket> clients = new HashMap<String, WebSocket>();

	/** Answers host:port of the hub, the host being the name the lookup was asked under; over https only. */
	void lookup(HttpExchange exchange, String host) throws IOException {
		if (!(exchange instanceof HttpsExchange))
			StandInServer.send(exchange, 403, "text/plain", "https only");
		else if (exchange.getRequestURI().getPath().equals("/opx/getOPXDomain.php"))
			StandInServer.send(exchange, 200, "text/plain", host + ":" + StandInServer.OPX_PORT);
		else
			StandInServer.send(exchange, 404, "text/plain", "Not found");
	}

	/** The hub speaks TLS with context (wss) when one is given. */
	void startHub(SSLContext context) throws InterruptedException {
		final CountDownLatch started = new CountDownLatch(1);
		WebSocketServer hub = new WebSocketServer(new InetSocketAddress("127.0.0.1", StandInServer.OPX_PORT)) {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				if (!handshake.getResourceDescriptor().equals("/msgpipe"))
					conn.close(1008, "Unknown path " + handshake.getResourceDescriptor());
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				relay(conn, message);
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				synchronized (clients) {
					clients.values().remove(conn);
				}
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				if (conn == null)
					started.countDown();
			}
		};
		hub.setReuseAddr(true);
		if (context != null)
			hub.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(context));
		hub.start();
		started.await(5, TimeUnit.SECONDS);
	}

	/**
	 * REGISTER (id, apikey) is answered from "SERVER"; MSG_REQUEST goes to the client registered as "toid",
	 * stamped with the sender's id as "fromid"; MSG_RESPONSE (the request sent back) goes to its "fromid".
	 */
	private void relay(WebSocket conn, String message) {
		String type = field(message, "msgtype"), id = field(message, "id");
		synchronized (clients) {
			String sender = conn.getAttachment();
			if ("REGISTER".equals(type)) {
				if (id == null || id.length() == 0 || field(message, "apikey") == null) {
					conn.send(server("ERROR", "reason", "id and apikey are required"));
				} else {
					clients.put(id, conn);
					conn.setAttachment(id);
					conn.send(server("REGISTER", "id", id));
				}
			} else if (!"MSG_REQUEST".equals(type) && !"MSG_RESPONSE".equals(type)) {
				conn.send(server("ERROR", "reason", "Unknown msgtype " + type));
			} else if (sender == null) {
				conn.send(server("ERROR", "reason", "Not registered"));
			} else {
				String target = field(message, type.equals("MSG_REQUEST") ? "toid" : "fromid");
				WebSocket to = target == null ? null : clients.get(target);
				if (to == null) {
					conn.send(server("ERROR", "reason", "Not connected: " + target));
				} else {
					if (type.equals("MSG_REQUEST")) {
						String from = "\"fromid\":\"" + sender + "\"";
						Matcher m = fieldPattern("fromid").matcher(message);
						message = m.find() ? message.substring(0, m.start()) + from + message.substring(m.end())
								: message.replaceFirst("\\{", Matcher.quoteReplacement("{" + from + ","));
					}
					to.send(message);
				}
			}
		}
	}

	private static String server(String type, String name, String value) {
		return "{\"fromid\":\"SERVER\",\"msgtype\":\"" + type + "\",\"" + name + "\":\"" + value.replace("\"", "'") + "\"}";
	}

	/** The raw (still JSON-escaped) text of a string field of a flat JSON object, or null. */
	private static String field(String json, String name) {
		Matcher m = fieldPattern(name).matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static Pattern fieldPattern(String name) {
		return Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	}
}
