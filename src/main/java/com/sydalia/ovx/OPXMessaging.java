/*
 * Holds one static WebSocket connection to the OPX service and sends JSON text over it. start must
 * run before send or register_opx; otherwise send shows a warning dialog instead of sending. stop
 * disconnects and clears the connection, so later sends show the warning again.
 */
package com.sydalia.ovx;

import org.json.JSONException;
import org.json.JSONObject;

public class OPXMessaging {
	private static WebSocketConnection connection;

	static void start(OVXView ovxView) {
		connection = new WebSocketConnection(ovxView);
		connection.connect();
	}

	static void send(String jsonString) {
		if(connection !=null ){
			connection.sendData(jsonString);
		}else{
			CharSequence error = "Please Connect to OPX .";
			CharSequence[] errMsg = {error};
			OVXView.ovx_instance.showDialog("Warning", errMsg);
			
		}
		
	}

	static void stop() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	/**
	 * Builds a REGISTER message whose id and identity join appKey and reg_name with a colon, e.g.
	 * "k1" and "bob" give "k1:bob". A missing first or last name falls back to the user name, and
	 * a missing picture falls back to a default image. On JSONException, the fields added so far
	 * are still sent.
	 */
	public static void register_opx(OVXView ovxInstance, String reg_name){
		JSONObject jobj = new JSONObject();
		try {
			
			jobj.put("id", ovxInstance.appKey+":"+reg_name);
			jobj.put("identity", ovxInstance.appKey+":"+reg_name);
			jobj.put("apikey", ovxInstance.getApiKey());
			jobj.put("msgtype", "REGISTER");
			jobj.put("contexid", "mainpage");
			jobj.put("firstname", ovxInstance.fName==null?ovxInstance.getOvxUserName():ovxInstance.fName);
			jobj.put("lastname", ovxInstance.lName==null?ovxInstance.getOvxUserName():ovxInstance.lName);
			jobj.put("members", "me");
			jobj.put("picture", ovxInstance.pic_url==null?"http://chathub.example/img/person-default.jpg":ovxInstance.pic_url);
			jobj.put("status", "Activity Status");
			jobj.put("state", "idle");
			jobj.put("deviceid", ovxInstance.getOvxUserId());
			jobj.put("devicetype", "mobile");
			jobj.put("key", ovxInstance.getApiKey());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		OPXMessaging.send(jobj.toString());
		
	}
}
