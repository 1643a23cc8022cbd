// Stand-in for the android-websockets library's WebSocketClient (not served by a registry): the members
// WebSocketConnection calls, handing the connection to Java-WebSocket's client.
package com.codebutler.android_websockets;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final org.java_websocket.client.WebSocketClient mClient;
	private volatile boolean mOpened;

	public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
		Map<String, String> headers = new HashMap<String, String>();
		if (extraHeaders != null)
			for (BasicNameValuePair header : extraHeaders)
				headers.put(header.getName(), header.getValue());
		mClient = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mOpened = true;
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// a connection that never opened reports its failure through onError only
				if (mOpened)
					listener.onDisconnect(code, reason);
				mOpened = false;
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}
		};
	}

	public void connect() {
		mClient.connect();
	}

	public void send(String data) {
		mClient.send(data);
	}

	public void disconnect() {
		mClient.close();
	}
}
