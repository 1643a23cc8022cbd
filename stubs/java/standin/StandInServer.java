// Stand-in for the outside servers the code calls (OVX gateway, OPX lookup and hub, tinyurl, the sharing
// services list, Twitter, Twitpic, Tumblr): one in-process server on 127.0.0.1, ports 80 and 443, and the OPX
// hub on 8093 (wss, with the https side's certificate).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
	static final int OPX_PORT = 8093;
	private static final SecureRandom random = new SecureRandom();

	private final Gateway gateway = new Gateway();
	private final OpxHub opx = new OpxHub();
	private final Sharing sharing = new Sharing();
	private final Map<String, String> tinyTokens = new HashMap<String, String>();
	private final Map<String, String> tinyUrls = new HashMap<String, String>();

	/** Starts the servers once per JVM (the flag is a system property, so Robolectric's sandboxes share it). */
	public static void start() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty("standin.started") != null)
				return;
			System.setProperty("standin.started", "true");
			StandInServer handler = new StandInServer();
			ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "standin");
					thread.setDaemon(true);
					return thread;
				}
			});
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", handler);
			http.setExecutor(executor);
			http.start();
			String keystore = System.getProperty("standin.keystore");
			SSLContext context = null;
			if (keystore != null) {
				char[] password = "standin".toCharArray();
				KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream in = new FileInputStream(keystore);
				keys.load(in, password);
				in.close();
				KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				factory.init(keys, password);
				context = SSLContext.getInstance("TLS");
				context.init(factory.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(context));
				https.createContext("/", handler);
				https.setExecutor(executor);
				https.start();
			}
			handler.opx.startHub(context);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in servers listening on 127.0.0.1 (80, 443, " + OPX_PORT + ")");
		Thread.currentThread().join();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			if (host.equals("service-gateway.example"))
				gateway.handle(exchange, host);
			else if (host.equals("domain-lookup.example"))
				opx.lookup(exchange, host);
			else if (host.equals("tinyurl.com"))
				tinyUrl(exchange);
			else if (host.equals("cache.addthiscdn.com") || host.equals("twitter.com")
					|| host.equals("api.twitpic.com") || host.equals("www.tumblr.com"))
				sharing.handle(exchange, host);
			else
				send(exchange, 404, "text/plain", "Unknown host " + host);
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		} finally {
			exchange.close();
		}
	}

	/** api-create.php?url=LONG answers http://tinyurl.com/TOKEN (one token per address); /TOKEN redirects back. */
	private void tinyUrl(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (tinyTokens) {
			if (path.equals("/api-create.php")) {
				String url = params(query).get("url");
				if (url == null || !url.matches("(?i)https?://[^/?#\\s]+.*")) {
					send(exchange, 400, "text/plain", "Error");
					return;
				}
				String token = tinyTokens.get(url);
				if (token == null) {
					token = Integer.toString(46656 + tinyTokens.size(), 36);
					tinyTokens.put(url, token);
					tinyUrls.put(token, url);
				}
				send(exchange, 200, "text/plain", "http://tinyurl.com/" + token);
			} else if (tinyUrls.containsKey(path.substring(1))) {
				exchange.getResponseHeaders().set("Location", tinyUrls.get(path.substring(1)));
				send(exchange, 301, "text/plain", "");
			} else {
				send(exchange, 404, "text/plain", "Unknown token");
			}
		}
	}

	static String token() {
		return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
	}

	static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Parameters of a query string or a form-encoded body; null gives an empty map. */
	static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
		return params;
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		return read(exchange.getRequestBody());
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1;)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}

	static String text(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			exchange.getResponseBody().write(body);
	}
}
