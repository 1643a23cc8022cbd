/*
 * Wraps a secure WebSocket to a message pipe whose host is looked up over HTTPS while the object
 * is being built, and forwards connection events and messages to the OVXView's callListener. The
 * constructor calls fetchDomain synchronously, then builds the client with a cookie header;
 * nothing is opened until connect is called. The listener keeps mConnected and
 * ovxView.opx_registered up to date, and sendData and the view depend on both flags. Incoming JSON
 * has ovxApiKey stripped before it is passed on, and a peer's MSG_REQUEST is delivered and then
 * echoed back as a MSG_RESPONSE.
 */
package com.sydalia.ovx;

import android.util.Log;

import com.codebutler.android_websockets.WebSocketClient;
import com.sydalia.stack.OVXLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketConnection {
    private String logTag = "WebConnections";
    /**
     * Set true in onConnect and false in onDisconnect; sendData drops anything sent while it is
     * false.
     */
    protected boolean mConnected;
    /**
     * Sent as a header with the WebSocket handshake; Arrays.asList gives a fixed-size list.
     */
    List<BasicNameValuePair> cookieHeaders = Arrays.asList(
            new BasicNameValuePair("Cookie", "session=abcd"));
	WebSocketClient socket;
    OVXView ovxView;

    public WebSocketConnection(OVXView ovx_instance){
        ovxView = ovx_instance;
        String opx_domain = fetchDomain();
        // The URI is the looked-up host plus the /msgpipe path; the client is only created here
        // and opens when connect() runs.
        socket = new WebSocketClient(URI.create("wss://" + opx_domain + "/msgpipe"), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                mConnected = true;
                // Registration happens only when the preferences hold a non-empty
                // Authentication_Id; the "" default means a missing id skips it.
                if( OVXView.preferences.getString("Authentication_Id", "") != null &&  OVXView.preferences.getString("Authentication_Id", "").length() != 0 ) {
                    ovxView.registerIfLoggedIn( OVXView.preferences.getString("Authentication_Id", "") );
                }

                Log.d(logTag, "Connected!");
            }

            @Override
            public void onMessage(String message) {
                Log.d(logTag, String.format("Got string message! %s", message));
                try {
                    JSONObject info = new JSONObject(message);
                    // Removing the key before re-serialising means the logged string, every
                    // listener call and any echoed response are built without it.
                    info.remove("ovxApiKey");

                    String string_message = info.toString();
                    Log.d("INDUS","string message after removing:" + string_message);
                    // getString throws JSONException when fromid is absent; the catch below then
                    // drops the message.
                    if(info.getString("fromid").equals("SERVER")) {
                        // This tests the raw text, so REGISTER appearing anywhere in it, payload
                        // included, selects the register branch.
                        if (message.contains("REGISTER")) {
                            OVXLog.d("INDUS", "Register Response:" + message);
                            // The flag is set just before the check, so opxConnectionReady fires
                            // on every register response that arrives while a listener is
                            // attached.
                            ovxView.opx_registered = true;
                            if ( ovxView.callListener != null && ovxView.opx_registered) {
                                ovxView.callListener.opxConnectionReady();
                            }
                        } else {
                            OVXLog.d("INDUS", "Application message:" + message);
                            if (ovxView.callListener != null) {
                                ovxView.callListener.opxDidReceiveMessage(string_message);
                            }
                        }
                    } else {
                       // Messages from peers: a request is delivered and then acknowledged, a
                       // response is only delivered, and anything else is ignored.
                       if(message.contains("MSG_REQUEST")) {
                           // Send MSG_RESPONSE
                           OVXLog.d("INDUS","Receiving Message:" + string_message);
                            if (ovxView.callListener != null) {
                                ovxView.callListener.opxDidReceiveMessage(string_message);
                            }
                           // replace swaps every occurrence in the whole JSON text, so
                           // {"type":"MSG_REQUEST"} becomes {"type":"MSG_RESPONSE"}; it goes out
                           // through sendData and is dropped if the socket is not connected.
                           String response = string_message.replace("MSG_REQUEST", "MSG_RESPONSE");
                           sendData( response );
                       } else if(message.contains("MSG_RESPONSE")){
                           if (ovxView.callListener != null) {
                               ovxView.callListener.opxDidReceiveMessage(string_message);
                           }
                       }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and no listener is called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(byte[] data) {
                // Binary frames are only logged; toString on a byte array prints its identity, not
                // its content.
                Log.d(logTag, String.format("Got binary message! %s", data.toString()));
            }

            @Override
            public void onDisconnect(int code, String reason) {
                // Clearing both flags stops sendData and leaves the view unregistered until a
                // later onConnect registers it again.
                mConnected = false;
                ovxView.opx_registered = false;
                if( ovxView.callListener != null ) {
                    ovxView.callListener.opxConnectionClosed(code, reason);
                }
                Log.d(logTag, String.format("Disconnected! Code: %d Reason: %s", code, reason));
            }

            @Override
            public void onError(Exception error) {
                // The exception message passed to the listener may be null.
                ovxView.opx_registered = false;
                if (ovxView.callListener != null) {
                    ovxView.callListener.opxConnectionFailed(error.getMessage());
                }
                Log.e(logTag, "Error!" + error);
            }
        }, cookieHeaders);
    }

    void connect() {
        socket.connect();
    }

    void sendData(String data){
        Log.d("INDUS", "sendData");
        if(mConnected) {
            OVXLog.d("INDUS", "sendData -- socket connected");
            socket.send(data);
        }
    }

    /**
     * Registration is cleared at once instead of waiting for onDisconnect.
     */
    void disconnect(){
        socket.disconnect();
        ovxView.opx_registered = false;
    }

    /**
     * Blocking GET whose whole response body is used as the host name. It returns null on a
     * non-200 status or on any of the caught exceptions.
     */
    String fetchDomain(){
        HttpClient client = new DefaultHttpClient();
        String response = null;
        try {
            String Service_URI = "https://domain-lookup.example/opx/getOPXDomain.php";
            OVXLog.d("INDUS", "URI:::::" + Service_URI);
            HttpGet httpRequest = new HttpGet(Service_URI);
            HttpResponse resp= client.execute(httpRequest);
            StatusLine statusLine = resp.getStatusLine();
            if(statusLine.getStatusCode() != HttpStatus.SC_OK){
                // The content stream is closed to release the connection before the IOException,
                // which the catch below handles.
                resp.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            } else {
                OVXLog.d("INDUS","http Request sent for active participants");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                resp.getEntity().writeTo(out);
                out.close();
                // Decoded with the platform default charset and not trimmed, so the body text is
                // used exactly as received.
                response= out.toString();
            }

        } catch (IllegalArgumentException ie) {
            OVXLog.e("INDUS", "Exception:" + ie.getMessage());
        } catch (ClientProtocolException ce) {
            OVXLog.e("INDUS", "Exception:" + ce.getMessage());
        } catch (IOException io) {
            OVXLog.e("INDUS", "Exception:" + io.getMessage());
        }
        return response;
    }
}
