/*
 * Runs one HTTP call to a screen and session service on a background thread, then applies the
 * reply to the shared OVXView.ovx_instance on the UI thread. The kind of request is read from the
 * static OVXView.http_action when the task object is built, so a caller must set that field before
 * it constructs the task. doInBackground picks a branch by that action, builds a URL whose query
 * string is signed with signHmac, posts an XML or form body and passes the response to
 * processResponse, which returns the body text or null. onPostExecute uses the same action to
 * update call state, start a SIP call, schedule a retry or chain a further task, as create_screen
 * does with add_layer. Nearly all state lives in the shared OVXView instance, which both threads
 * read and write.
 */
package com.sydalia.ovx;

import android.os.AsyncTask;
import android.os.Build;

import com.sydalia.stack.OVXLog;
import com.sydalia.stack.media.NgnMediaType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The execute arguments depend on the action: the SDK-handler switch takes a base URL and a buddy;
 * start_call takes a URL and a user name; login_authenticate takes a profile, login name and
 * message; modify_layer takes a template and mode; add_layer takes session, screen, layer XML and,
 * for dial-out, a client id; delete_layer takes session, screen, client and layer. The result type
 * is the response body, or null on any failure.
 */
public class HttpRequestTaskPhone extends AsyncTask<String , String , String>{

	/**
	 * Host for every signed URL. start_call and the SDK-handler switch post to caller-supplied
	 * URLs instead.
	 */
	private String apiHost = "service-gateway.example";
	/**
	 * start_call stores params[1] here. The add_layer branch of onPostExecute declares a local of
	 * the same name and does not use this field.
	 */
	public String username;
	/**
	 * Request object for the SDK-handler switch. It is kept as a field, while the other branches
	 * use locals.
	 */
	private HttpPost switchRequest;
	/**
	 * Set from params[1] by login_authenticate in the background and read in onPostExecute to open
	 * the code dialog. AsyncTask makes the background write visible to the UI thread.
	 */
	private String loginName;
	/**
	 * Filled from params[3] by add_layer in dial-out mode, and used in onPostExecute as the key
	 * under which the new dial-out layer id is stored.
	 */
	private String dialOutId;
	// the request this task makes: OVXView.http_action as it was when the task was made
	private final String action = OVXView.http_action;
		
	/**
	 * Does nothing itself; the action field initializer has already captured OVXView.http_action
	 * by the time this body runs, so the static must be set before calling new.
	 */
	public HttpRequestTaskPhone(){
		
	}

	/**
	 * No exception leaves this method: every branch is wrapped, and a failed call leaves
	 * ovxHttpResponse null, which processResponse turns into a null result.
	 */
	@Override
	protected String doInBackground(String... params) {
		 
		 // One client per task. The add_layer and delete_layer branches build a further
		 // DefaultHttpClient for their call instead of using this one.
		 HttpClient ovxHttpClient = new DefaultHttpClient();
		 HttpResponse ovxHttpResponse = null;
		 // Raises the priority of the pool thread that runs this task, so it stays raised for
		 // whatever that thread runs next.
		 Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		 // This outer try also catches what the inner catches do not: InterruptedException from
		 // the add_layer sleep, a NullPointerException when ovx_instance or a field is null, and
		 // an ArrayIndexOutOfBoundsException when too few params are passed.
		 try{
			 // The three switch actions send the same request; only onPostExecute treats them
			 // differently.
			 if(action.equals("switch_layer_from_sdk") || action.equals("switch_layer_normal")
		               || action.equals("switch_layer_from_app"))
		     {
	             // When use_sdk_handler is false, a signed XML post goes to apiHost; when it is
	             // true, a form post goes to the URL the caller passed.
	             if (!OVXView.ovx_instance.use_sdk_handler)
	             {
	                 // The signature covers the URL exactly as built here, before the signature
	                 // parameter is added, so any query field must be appended before signHmac and
	                 // never after.
	                 String requestUrl = "https://" + apiHost
	                         + "/v1/ocScreen/screen.layer.switch?api_key=" + OVXView.ovx_instance.getApiKey()
	                         + "&clientId=" + OVXView.ovx_instance.getOvxUserId()
	                         + "&sessionId=" + OVXView.ovx_instance.session_id + "&screenId="
	                         + OVXView.ovx_instance.screen_id;
	                 String signStr = OVXView.ovx_instance.signHmac(requestUrl);
	                 // The signature is percent-encoded as ISO-8859-1 and encoded line feeds are
	                 // removed. For example, a value "ab=\n" becomes "ab%3D%0A" and then "ab%3D".
	                 signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
	                 requestUrl += signStr;
	                 HttpPost httppost = new HttpPost(requestUrl);          
	                 
	                 try
	                 {
	                     // The current layer comes from ovx_instance.layerId and the target layer
	                     // from params[0]; both are inserted into the XML as they are.
	                     String postData = "<ovxRequest><switch  layerId='"
	                             + OVXView.ovx_instance.layerId + "'><new layerId='" + params[0]
	                             + "' /></switch></ovxRequest>";
	                     httppost.setHeader("Content-type", "application/xml");
	                     // getBytes uses the platform default charset for the body.
	                     httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
	                     // If this throws, the empty catches below leave the response null, so the
	                     // task result is null.
	                     ovxHttpResponse = ovxHttpClient.execute(httppost);
	                     OVXLog.d("INDUS", "Switch layer request sent with get params:apikey:" + OVXView.ovx_instance.getApiKey() 
	                    		 + "---screenid:" + OVXView.ovx_instance.screen_id
	                             + "-- session id:" + OVXView.ovx_instance.session_id + " --- and post xml entity:" + postData);
	                 }
	                 catch (ClientProtocolException cpe)
	                 {
	                 }
	                 catch (IOException e)
	                 {
	                 }     
	             }
	             else
	             {
	            	 // params[0] is the base URL and params[1] the buddy; the same fields go both
	            	 // in the query string and, below, in the form body.
	            	 this.switchRequest = new HttpPost(params[0] + "?buddy=" + params[1] + "&apikey=" + OVXView.ovx_instance.getApiKey()
	            			                           + "&action=" + "switch" + "&fid=" + URLEncoder.encode(OVXView.ovx_instance.getOvxUserId())
	            			                           + "&access_token=" + OVXView.ovx_instance.getApiKey() + "&groupid=" + URLEncoder.encode(OVXView.ovx_instance.getOvxGroupId())
	            			                           + "&screenid=" + OVXView.ovx_instance.screen_id);
	            	 OVXLog.d("INDUS", "URI:::::" + params[0] + "?buddy="+ params[1] + "&apikey=" + OVXView.ovx_instance.getApiKey()
        			                   + "&action=" + "switch" + "&fid=" + OVXView.ovx_instance.getOvxUserId() 
        			                   + "&access_token=" + OVXView.ovx_instance.getApiKey() + "&groupid=" + URLEncoder.encode(OVXView.ovx_instance.call_id)
        			                   + "&screenid=" + OVXView.ovx_instance.screen_id);
	            	 // The initial capacity of 2 is only a sizing hint; the list grows to hold the
	            	 // seven pairs added below.
	            	 List <NameValuePair> postData = new ArrayList<NameValuePair>(2);
	            	 postData.add(new BasicNameValuePair("apikey",OVXView.ovx_instance.getApiKey()));
	            	 postData.add(new BasicNameValuePair("action","switch"));
	            	 postData.add(new BasicNameValuePair("fid",OVXView.ovx_instance.getOvxUserId()));
	            	 postData.add(new BasicNameValuePair("buddy",params[1]));
	            	 postData.add(new BasicNameValuePair("access_token",OVXView.ovx_instance.getApiKey()));
	            	 postData.add(new BasicNameValuePair("groupid",OVXView.ovx_instance.call_id));
	            	 postData.add(new BasicNameValuePair("screenid",OVXView.ovx_instance.screen_id));
	            	 // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
	            	 UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(postData,"UTF-8");
	            	 this.switchRequest.setEntity(postParams);
	            	 // This call has no inner try, so a network failure here is handled by the
	            	 // outer catch.
	            	 ovxHttpResponse = ovxHttpClient.execute(switchRequest);
	            	 OVXLog.d("INDUS", "Switch layer request sent with post params:apikey:" + OVXView.ovx_instance.getApiKey() 
	                		               + "--action:switch"
	                    		           + " --fid:" + URLEncoder.encode(OVXView.ovx_instance.getOvxUserId())
	      				                   + " ---buddy:" + params[1] + " --access_token:" + OVXView.ovx_instance.getApiKey()
	      				                   + " ---groupid:" + URLEncoder.encode(OVXView.ovx_instance.getOvxGroupId())
	                  		               + " ---screenid:" + OVXView.ovx_instance.screen_id);
	             }
		  }	  
		  else if (action.equals("start_call"))
		  {
			  // params[0] is the complete request URL and is fetched with a plain GET; its body is
			  // parsed in onPostExecute.
			  username = params[1];
              OVXLog.d("INDUS", "URI:::::" + params[0]);              
              HttpGet httpGetRequest = new HttpGet(params[0]);
              ovxHttpResponse = ovxHttpClient.execute(httpGetRequest);
		  }
		  else if (action.equals("login_authenticate"))
		  {
			  String profile = params[0];
			  loginName = params[1];
			  String msg = params[2];
			  // The one-argument encode uses the platform default charset. For example, "a b@c"
			  // becomes "a+b%40c", and that text goes into the to element.
			  String to = URLEncoder.encode(loginName);
			  
			  OVXLog.d("INDUS", "Encoded_name:" + to);
			  
			  String requestUrl = "";
			  String apiKey = OVXView.ovx_instance.getApiKey();
			  // The profile parameter becomes part of the path, as service.<profile>.
			  requestUrl = "https://" + apiHost + "/v1/ovxService/service."
                              + profile + "?api_key=" + apiKey + "&clientId="
                              + OVXView.ovx_instance.getOvxUserId();
			  String signStr = OVXView.ovx_instance.signHmac(requestUrl);
              signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
              requestUrl +=signStr;
              HttpPost httppost = new HttpPost(requestUrl);
              
			  OVXLog.d("INDUS", "---- Auth Prepared url:" + requestUrl);
			  
              try
              {
            	  // msg is placed unescaped inside the content element.
            	  String postData = "<ovxServiceRequest>" +
            			            "<template type='OPX_AUTHENTICATION'/>" +
            			            "<to>" + to + "</to>" +
            			            "<content>" + msg +"</content>" +
            			            "</ovxServiceRequest>";
            	  OVXLog.d("INDUS", "---- Auth Data url:" + postData);
            	  httppost.setHeader("Content-type", "application/xml");
            	  httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
            	  ovxHttpResponse = ovxHttpClient.execute(httppost);
              }
              catch(ClientProtocolException e)
              {
              }
              catch(IOException e)
              {
              }
		  }	
		  else if (action.equals("modify_layer"))
		  {
			  // params[0] is the layout template and params[1] the new layout mode.
			  String template = params[0];
			  String mode = params[1];
			  String requestUrl = "";
			  String apiKey = OVXView.ovx_instance.getApiKey();
			  // The URL carries the session and screen ids that create_screen stored earlier, so
			  // this request assumes a screen already exists.
			  requestUrl = "https://" + apiHost + "/v1/ocScreen/screen.layout"
                          + "?api_key=" + apiKey + "&clientId="
                          + OVXView.ovx_instance.getOvxUserId() + "&sessionId="
                          + OVXView.ovx_instance.session_id + "&screenId="
                          + OVXView.ovx_instance.screen_id;
			  String signStr = OVXView.ovx_instance.signHmac(requestUrl);
	          signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
	          requestUrl +=signStr;
			  
			  OVXLog.d("INDUS", "Request url:" + requestUrl);
			  
			  HttpPost httppost = new HttpPost(requestUrl);
			  try
              {
				  String postData = "<ovxRequest>" +
				                    "<layout template='" + template + "'>" +
				                    "<newLayout>" + mode + "</newLayout>" +
				                    "</layout>" +
				                    "</ovxRequest>";
				  httppost.setHeader("Content-type", "application/xml");
				  httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
				  ovxHttpResponse = ovxHttpClient.execute(httppost);
				  
								   
                  OVXLog.d("INDUS", "Modify layer request sent with get params:apikey:" + apiKey 
	                		               + "---screenid:" + OVXView.ovx_instance.screen_id
                    		           + "-- session id:" + OVXView.ovx_instance.session_id + " --- and post xml entity:" + postData);
              }
              catch(ClientProtocolException e)
              {
              }
              catch(IOException e)
              {
              }
		  }	
		  else if (action.equals("record_start"))
		  {
			  // The recording reference is sent as "NA" because none exists yet. onPostExecute
			  // stores the reference returned here, and record_stop sends it.
			  String requestUrl = "";
			  String apiKey = OVXView.ovx_instance.getApiKey();
			  requestUrl = "https://" + apiHost + "/v1/ocScreen/screen.record"
                          + "?api_key=" + apiKey + "&clientId="
                          + OVXView.ovx_instance.getOvxUserId() + "&usrGrpName="
                          + OVXView.ovx_instance.getOvxGroupId() + "&sessionId="
                          + OVXView.ovx_instance.session_id + "&screenId="
                          + OVXView.ovx_instance.screen_id + "&action=start";
			  	  
			  String signStr = OVXView.ovx_instance.signHmac(requestUrl);
	          signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
	          requestUrl +=signStr;
			  
			  OVXLog.d("INDUS", "Request  Recorded start url:" + requestUrl);
			  
			  HttpPost httppost = new HttpPost(requestUrl);
			  try
              {
				  // The layer to record comes from getLayerId at the time the task runs.
				  String postData = "<ovxRequest>" +
				                    "<format>all</format>" +
				                    "<recordLayers>" +
				                    "<record layerId='"+ OVXView.ovx_instance.getLayerId() + "'/>" +
				                    "</recordLayers>" +
				                    "<recordRef>" + "NA" + "</recordRef>" +
				                    "</ovxRequest>";
				  httppost.setHeader("Content-type", "application/xml");
				  httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
				  ovxHttpResponse = ovxHttpClient.execute(httppost);
                  OVXLog.d("INDUS", "Record start request sent with get params:apikey:" + apiKey 
	                		               + "---screenid:" + OVXView.ovx_instance.screen_id
                    		           + "-- session id:" + OVXView.ovx_instance.session_id + " --- and post xml entity:" + postData);
              }
              catch(ClientProtocolException e)
              {
              }
              catch(IOException e)
              {
              }
		  }	
		  else if (action.equals("record_stop")){
			  String requestUrl = "";
			  String apiKey = OVXView.ovx_instance.getApiKey();
			  // Same URL as record_start except for action=stop, signed in the same way.
			  requestUrl = "https://" + apiHost + "/v1/ocScreen/screen.record"
                          + "?api_key=" + apiKey + "&clientId="
                          + OVXView.ovx_instance.getOvxUserId() + "&usrGrpName="
                          + OVXView.ovx_instance.getOvxGroupId() + "&sessionId="
                          + OVXView.ovx_instance.session_id + "&screenId="
                          + OVXView.ovx_instance.screen_id + "&action=stop";
			  	  
			  String signStr = OVXView.ovx_instance.signHmac(requestUrl);
	          signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
	          requestUrl +=signStr;
			  
			  OVXLog.d("INDUS", "Request  Recorded stop url:" + requestUrl);
			  
			  HttpPost httppost = new HttpPost(requestUrl);
			  try
              {
				  // record_ref is the value stored by onPostExecute of record_start. If stop is
				  // sent before that reply arrives, the field may still be null and is
				  // concatenated as the text "null".
				  String postData = "<ovxRequest>" +
		                            "<format>all</format>" +
		                            "<recordLayers>" +
		                            "<record layerId='"+ OVXView.ovx_instance.getLayerId() + "'/>" +
		                            "</recordLayers>" +
		                            "<recordRef>" + OVXView.ovx_instance.record_ref + "</recordRef>" +
		                            "</ovxRequest>";
				  httppost.setHeader("Content-type", "application/xml");
				  httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
				  ovxHttpResponse = ovxHttpClient.execute(httppost);
                  OVXLog.d("INDUS", "Record stop request sent with get params:apikey:" + apiKey 
	                		               + "---screenid:" + OVXView.ovx_instance.screen_id
                    		           + "-- session id:" + OVXView.ovx_instance.session_id + " --- and post xml entity:" + postData);
              }
              catch(ClientProtocolException e)
              {
              }
              catch(IOException e)
              {
              }
		  }	
		  else if (action.equals("create_screen"))
		  {		 
        	  // No session or screen id appears in this URL, since both are created by this call
        	  // and read from its reply.
        	  String requestUrl = "";
              String apiKey = OVXView.ovx_instance.getApiKey();
              requestUrl = "https://" + apiHost + "/v1/ocScreen/session.create"
                            + "?api_key=" + apiKey + "&clientId="
                            + OVXView.ovx_instance.getOvxUserId() + "&usrGrpName="
                            + OVXView.ovx_instance.getOvxGroupId();
              String signStr = OVXView.ovx_instance.signHmac(requestUrl);
              signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
              requestUrl +=signStr;
              HttpPost httppost = new HttpPost(requestUrl);
              
              OVXLog.d("INDUS", "---- voice profile" + OVXView.ovx_instance.voiceProfile 
            		              + "  create_screen url request:" + requestUrl);
              
              try
              {
                  // The deviceInfo element is built as "Android Tablet" or "Android Mobile", then
                  // width, height and Build.MODEL joined by colons. For example, a 720 by 1280
                  // phone gives "Android Mobile:720:1280:<model>".
                  String postData = "<ovxRequest>" + "<createScreen>"
                          + "<screenParameters>" + "<maxLayers>"
                          + OVXView.ovx_instance.maxLayers + "</maxLayers>"
                          + "<autoLayout>0</autoLayout>"
                          + "<resolution>VGA</resolution>"
                          + "<quality>DYNAMIC</quality>"
                          + "<themeId>1</themeId>"
                          + "</screenParameters>"
                          + "<requireBroadcast>" + "<broadcast layerId='0'/>"
                          + "</requireBroadcast>" + "<notificationUrl>"
                          + "http://callback.example/notification/handleNotification.php"
                          + "</notificationUrl>" + "<clientParameters>" + "<version>"
                          + "2.2.0" + "</version>"
                          + "<type>native-android</type>" + "<deviceInfo>"
                          + "Android "
                          + (OVXView.isLargeScreen() ? "Tablet"
                                  : "Mobile") + ":"
                          + OVXView.ovx_instance.getScreenWidth()
                          + ":"
                          + OVXView.ovx_instance.getScreenHeight() + ":"
                          + Build.MODEL + "</deviceInfo>"
                          + "</clientParameters>" + "</createScreen>"
                          + "</ovxRequest>";
                  httppost.setHeader("Content-type", "application/xml");
                  httppost.setEntity(new ByteArrayEntity(postData.getBytes()));
                  ovxHttpResponse = ovxHttpClient.execute(httppost);
              }
              catch (ClientProtocolException cpe)
              {             
              }
              catch (IOException e)
              {
              } 		 
		  }
		  
		  // This is a separate if, not part of the chain above. No earlier branch matches
		  // add_layer or delete_layer, so at most one request is made per task.
		  if (action.equals("add_layer")) {
			  OVXLog.d("INDUS", "sending add layer request");
			  String sesion_id = params[0];
			  String screen_id = params[1];
			  String layerXml = params[2];
			  
              String client_id = null;
              // In dial-out mode params[3] is the far-end client id; it is also saved in dialOutId
              // so onPostExecute can key the returned layer by it.
              if(OVXView.ovx_instance.callMode.equals("dial-out")){
                  client_id = params[3];
                  dialOutId = params[3];
              }
              else{
                  client_id = OVXView.ovx_instance.getOvxUserId();	//set caller as client id
                  
                  // Outside dial-out and voice-only calls, the thread waits latency_value seconds
                  // before adding the layer. For example, latency_value 3 gives a 3000 ms sleep.
                  // An interrupt ends the task through the outer catch with a null result.
                  if(!OVXView.ovx_instance.voiceProfile)
                  {
                      // Sleep this thread for "latency_value" seconds
                      int sleepTime = OVXView.ovx_instance.latency_value*1000;                      
                      Thread.sleep(sleepTime);
                      OVXLog.d("INDUS","Sleeping for seconds:" + sleepTime);
                  }
              }

              // The URL is built the same way as the other signed URLs, but the client id depends
              // on the call mode chosen above.
              String requestUrl ="";
              String apiKey =OVXView.ovx_instance.getApiKey();
              requestUrl += "https://" + apiHost + "/v1/ocScreen/screen.layer.add?api_key=";              
              requestUrl += apiKey;
              requestUrl += "&clientId="; 
              requestUrl += client_id;
              requestUrl += "&sessionId="; 
              requestUrl += sesion_id;
              requestUrl += "&screenId="; 
              requestUrl += screen_id;
              String signStr = OVXView.ovx_instance.signHmac(requestUrl);
              signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
              requestUrl +=signStr;   
              
              OVXLog.d("INDUS", "add layer url :" +  requestUrl + " raw data:" + layerXml);
              HttpPost httppost = new HttpPost(requestUrl);
              OVXLog.d("INDUS", "add layer url httpost object :" + httppost);
              try {
                  httppost.setHeader("Content-type", "application/xml");
                  // The caller's layer XML is sent as the body as it is.
                  httppost.setEntity(new ByteArrayEntity(layerXml.getBytes()));
                  // Uses a new client rather than ovxHttpClient; the response still flows into
                  // processResponse.
                  ovxHttpResponse = new DefaultHttpClient().execute(httppost);
                  OVXLog.d("INDUS", "In add layer ovx response object:" + ovxHttpResponse);
              } 
              catch (ClientProtocolException e) {
                  OVXLog.d("INDUS", "In add layer ovx response object exception ClientProtocolException");
                  e.printStackTrace();
              } 
              catch (IOException e) {
                  OVXLog.d("INDUS", "In add layer ovx response object exception IO");
                  e.printStackTrace();
              }
          }
		  else if(action.equals("delete_layer")){
		        // A request is made only in dial-out mode. Otherwise the response stays null, and
		        // onPostExecute handles it as any null result.
		        if(OVXView.ovx_instance.callMode.equals("dial-out")){
		            OVXLog.d("INDUS", "sending delete layer request");
		            String screenId=params[1];
		            String sessionId=params[0];
		            // params[2] is the client id and params[3] the layer id; the layer is passed
		            // in the query string and the post has no body.
		            String clientId=params[2];
		            String deletedLayer=params[3];
		            
		            OVXLog.d("INDUS", "Delete Layer value :" + deletedLayer);
		            
	                String requestUrl ="";
	                String apiKey =OVXView.ovx_instance.getApiKey();
	                requestUrl += "https://" + apiHost + "/v1/ocScreen/screen.layer.delete?api_key=";              
	                requestUrl += apiKey;
	                requestUrl += "&clientId="; 
	                requestUrl += clientId;
	                requestUrl += "&sessionId="; 
	                requestUrl += sessionId;
	                requestUrl += "&screenId="; 
	                requestUrl += screenId;
	                requestUrl += "&layer="; 
	                requestUrl += deletedLayer;
	                
	                String signStr = OVXView.ovx_instance.signHmac(requestUrl);
	                signStr = "&signature=" + URLEncoder.encode(signStr,"ISO-8859-1").replaceAll("%0A","");
	                requestUrl +=signStr;   
	                OVXLog.d("INDUS", "delete layer url :" +  requestUrl);
	                HttpPost httppost = new HttpPost(requestUrl);
	                OVXLog.d("INDUS", "delete layer url httpost object :" + httppost);
	                try {
	                    
	                    ovxHttpResponse = new DefaultHttpClient().execute(httppost);
	                    OVXLog.d("INDUS", "In delete layer ovx response object:" + ovxHttpResponse);	                   
	                } 
	                catch (ClientProtocolException e) {
	                    OVXLog.d("INDUS", "In delete layer ovx response object exception ClientProtocolException");
	                    e.printStackTrace();	                   
	                } 
	                catch (IOException e) {
	                    OVXLog.d("INDUS", "In delete layer ovx response object exception IO");
	                    e.printStackTrace();	                   
	                }
		        }
		    }		  
	     }	 
		 
		 catch(Exception e)
         {
           	OVXLog.d("INDUS","In Main ovx response object exception");
           	e.printStackTrace();
         }
		 // Runs even after a caught exception, with whatever response was set.
		 return this.processResponse(ovxHttpResponse);		 
	}
	
	/**
	 * Returns the body as a string, or null when ovx_instance is null, when response is null, when
	 * the status is not 200, or when reading fails. Every error is logged here and not rethrown.
	 */
	public  String processResponse(HttpResponse response)
	{
		String serverString = null;
		if(OVXView.ovx_instance !=null){
			if (response == null) {
	            OVXLog.d("INDUS","HttpResponse response object is null");
	        }
	        else
	        {
	        	 try
	             {
	                 StatusLine status = response.getStatusLine();                 
	                 // Only 200 counts as success; a 201 or 204, for example, is reported as a
	                 // failure with a null result.
	                 if (status.getStatusCode() != HttpStatus.SC_OK)
	                 {                    
	                     OVXLog.d("INDUS","Closing connection");
	                     // Closing the content stream lets the connection be released before the
	                     // failure is raised; the throw then lands in the IOException catch below.
	                     response.getEntity().getContent().close();
	                     throw new IOException(status.getReasonPhrase());
	                 }
	                 
	                 ByteArrayOutputStream ovxByteArrayOutputStream = new ByteArrayOutputStream();
	                 // Reads the whole body into memory; toString decodes it with the platform
	                 // default charset.
	                 response.getEntity().writeTo(ovxByteArrayOutputStream);
	                 ovxByteArrayOutputStream.close();
	                 serverString = ovxByteArrayOutputStream.toString();
	                 OVXLog.d("INDUS","******HttpResponse: " + serverString); 
	             }
	             catch (IllegalArgumentException iae)
	             {
	            	 iae.printStackTrace();
	             }
	             catch (ClientProtocolException cpe)
	             {
	            	 cpe.printStackTrace();
	                 OVXLog.e("INDUS","Exception:"+cpe.getMessage());  
	             }
	             catch (IOException e)
	             {
	            	 e.printStackTrace();
	            	 OVXLog.e("INDUS","Exception:"+e.getMessage());  
	             }        
	        }
		}
		return serverString;		
	}	

	/**
	 * Runs on the UI thread in two stages: first the dial-out layer bookkeeping, then one handler
	 * chosen by action.
	 */
	@Override
	protected void onPostExecute(String result) {
       
		super.onPostExecute(result);

		OVXLog.d("INDUS","onPostExecute:" + result);

		// Runs when a dial-out layer was just requested: the result is parsed for the new layer
		// id. If parsing fails, the method returns at once and skips the null-result and action
		// handling below.
		if(OVXView.ovx_instance != null && OVXView.ovx_instance.added_dialoutlayer && OVXView.ovx_instance.callMode.equals("dial-out")){

            try {
                // Layer id of the dial-out layer
                OVXView.ovx_instance.dialout_layer=OVXView.ovx_instance.parseLayerId(result);
            } catch (OVXException e) {                
                e.printStackTrace();
                return;
            }
            
            OVXLog.d("INDUS", "Recent Layer id of Dialout:" + OVXView.ovx_instance.dialout_layer);
            
            // Clearing the flag keeps later task results from being taken as a dial-out layer
            // reply.
            OVXView.ovx_instance.added_dialoutlayer=false;    
            // The map is created on first use. A repeated dialOutId replaces the layer stored for
            // it earlier.
            if(OVXView.ovx_instance.dialOutLayers==null){
                OVXView.ovx_instance.dialOutLayers=new HashMap<String, String>();
            }
            OVXView.ovx_instance.dialOutLayers.put(dialOutId, OVXView.ovx_instance.dialout_layer);
            OVXLog.d("INDUS", "Get Stored valued:" + OVXView.ovx_instance.dialOutLayers.get(dialOutId));
            
        }
        if(OVXView.ovx_instance != null)
        {
        	// This does not return; the action branch below still runs with the null result and
        	// makes its own checks.
        	if (result == null)
        	{        		
        		OVXView.ovx_instance.showBusyError();
        		OVXView.ovx_instance.exitCall();
        	}
        	
        	// When a call request has timed out, this result is dropped without running any action
        	// handler, and the flag is reset so that only one reply is ignored.
        	if (OVXView.ovx_instance.isCallRequestTimedOut)
        	{
        		OVXView.ovx_instance.isCallRequestTimedOut = false;
        	}
		    
        	else if (action.contains("switch_layer"))
		    {
			    // Any switch action clears isSwitchLayer, whatever the result.
			    OVXLog.d("INDUS", "Response on switch layer request = " + result);
			    OVXView.ovx_instance.isSwitchLayer = false;	
			    
			    // Only the app-initiated switch updates video orientation, and only the normal
			    // switch turns off local preview and updates orientation.
			    if(action.equals("switch_layer_from_app")) {
			    	OVXView.ovx_instance.updateVideoOrientation();
			    }
			    
			    if (action.equals("switch_layer_normal"))
		        {
			    	OVXLog.d("INDUS", "switch_layer_normal");
		            OVXView.ovx_instance.setLocalPreview(false);
		            OVXView.ovx_instance.updateOrientation();		           
		        }		 	        
		    }
		    else if(action.equals("record_start")){
		    	
		        if(result != null)
		        {
		        	// ParseOVX keeps the parsed reply in static state, which the getString calls
		        	// below read.
		        	ParseOVX.parse(result);	
		        	// Saved for the next record_stop body; recordedUrl is passed to the listener
		        	// when recording stops.
		        	OVXView.ovx_instance.record_ref = ParseOVX.getString("recordRef");
		        	OVXView.ovx_instance.recordedUrl = ParseOVX.getString("recordUrl");
		        	
		        	if (OVXView.ovx_instance.callListener != null)
	            		OVXView.ovx_instance.callListener.recordedCallStart();
	            	OVXView.ovx_instance.recording = true;
		        	
		            OVXLog.d("INDUS","Response reference on Recorded start request = " + OVXView.ovx_instance.record_ref);
		        }
		    }
		    else if(action.equals("record_stop")){	  
		        OVXLog.d("INDUS", "Response on Recorded stop request = " + result);
		        // The stop handling runs even when result is null: the listener is told, recording
		        // is set to false and the reference is cleared.
		        if (OVXView.ovx_instance.callListener != null)
            		OVXView.ovx_instance.callListener.recordedCallStop(OVXView.ovx_instance.recordedUrl);
		        
		        OVXView.ovx_instance.recording = false;
		        OVXView.ovx_instance.record_ref = null;
		    }
		    else if(action.equals("login_authenticate"))
		    {
		        if(result!=null)
		        {		        	
		        	try
		        	{
		        		// A non-null reply is the only condition for opening the code dialog; its
		        		// content is not examined.
		        		OVXView.ovx_instance.showCodeDialog(loginName);
		        	}
		        	catch(OVXException oe)
		        	{
		        		oe.printStackTrace();
		        	}
		        }
		        else
		        {
		        	OVXLog.d("INDUS", "Response became null to Process");
		        }
		     }
		    else if(action.equals("delete_layer"))
		    {
	            OVXLog.d("INDUS", "Deleted Layer Successfully");
	        } 
		    else if(action.equals("modify_layer"))
		    {
		    	// Once the layout changes, requestLayerSwitch is called with layer "0" and the sdk
		    	// switch action, then preview and orientation are updated as in a normal switch.
		    	OVXView.ovx_instance.requestLayerSwitch("0", "switch_layer_from_sdk");
	            OVXView.ovx_instance.setLocalPreview(false);
	            OVXView.ovx_instance.updateOrientation();
		        OVXLog.d("INDUS", "Response in modifyLayer");		        
		    } 	
		    else if (action.equals("start_call"))
	        {
	            OVXLog.d("INDUS", "Response = " + result +"USERNAME on post execute :" + OVXView.ovx_instance.getOvxUserId());
		        
		        // The reply must start with "sip" and split on ":" into at least six tokens. For
		        // example, "sip:12_5@host:5060:a:b:c" gives the name "12_5", server "host", port
		        // "5060", screen "12" and layer "5". Too few tokens throws NoSuchElementException,
		        // and the catch below ends the call.
		        if (result == null || !result.trim().startsWith("sip")) {		        	
		        	OVXView.ovx_instance.showBusyError();
	        		OVXView.ovx_instance.exitCall();
		        } 
		        else
		        {
		           try{
		                StringTokenizer sipStrings = new StringTokenizer(result, ":");
		                // skip the "sip" scheme
		                sipStrings.nextToken();		                
		                // The second ":" token is split on "@" into the SIP user name and the
		                // server host.
		                StringTokenizer sip_split = new StringTokenizer(sipStrings.nextToken(), "@");
		                String name = sip_split.nextToken();
		                if(name == null || name.length() == 0 ){
		                	OVXView.ovx_instance.showBusyError();
			        		OVXView.ovx_instance.exitCall();
		                }else{
		                    String[] nameParts = name.split("_");
		                    // A name with no underscore, such as "12", gives one part and is
		                    // rejected.
		                    if(nameParts.length == 0 || nameParts.length == 1){
		                    	OVXView.ovx_instance.showBusyError();
				        		OVXView.ovx_instance.exitCall();
		                    }else{
		                    	OVXView.ovx_instance.screen_id = nameParts[0];
		                        // The screen id is the first part and the layer id the last, so
		                        // "12_a_5" gives screen 12 and layer 5.
		                        String layerId = nameParts[nameParts.length-1];
		                        OVXLog.d("INDUS", "layerId::::" + layerId);
		                        OVXView.ovx_instance.layerId = layerId;
		                        String sipServer = sip_split.nextToken(),
		                        sipServerPort = sipStrings.nextToken();
		                        
		                        OVXView.ovx_instance.sip_server = sipServer;
		        	            OVXView.ovx_instance.sip_server_port = sipServerPort;
		        	            // skip the remaining fields
		        	            sipStrings.nextToken();
		        	            sipStrings.nextToken();
		        	            sipStrings.nextToken();
		                        // voiceProfile chooses an audio-only call over audio and video. A
		                        // port that is not a number throws NumberFormatException, which
		                        // the catch turns into a busy error.
		                        if(OVXView.ovx_instance.voiceProfile == false){
		                        	OVXView.ovx_instance.configureAndCall(
					                		sipServer, Integer.parseInt(sipServerPort), OVXView.ovx_instance.getOvxUserId(),
		                					name, NgnMediaType.AudioVideo
		                			);
		                        }else{
		                        	OVXView.ovx_instance.configureAndCall(
					                		sipServer, Integer.parseInt(sipServerPort), OVXView.ovx_instance.getOvxUserId(),
		                					name,NgnMediaType.Audio);
		                        	OVXLog.d("INDUS", "Making audio call");
		                        }	                        		                        
		                    }
		                }
	                    
	                }catch (Exception ex) {
	                	OVXView.ovx_instance.showBusyError();
		        		OVXView.ovx_instance.exitCall();
		                OVXLog.e("INDUS","start call Exception:"+ex.getMessage());
		                ex.printStackTrace();       
	                }
		        }
	        }
		    else if (action.equals("create_screen"))
		    {
		    	try{
		    		OVXLog.d("INDUS", "Create Screen Response = " + result);
		    		
		    		// A null result or a reply that cannot be parsed ends up in the catch below,
		    		// which shows the busy error and exits the call.
		    		ParseOVX.parse(result);	
		    		String sessionId = ParseOVX.getString("sessionId");
		            String screenId = ParseOVX.getString("screenId");
		            String errReason = ParseOVX.getString("errReason");
		            String broadcastUrl = ParseOVX.getString("broadcastUrl");
		            // The 2000 ms default applies only when the reply has no retryTimerVal.
		            int retryTimerVal = 2000;// default retry timer value
		            String strRetryTimerVal = ParseOVX.getString("retryTimerVal");
		            if(strRetryTimerVal != null) {
		            	retryTimerVal = Integer.parseInt(strRetryTimerVal);
		            }

		            int code = ParseOVX.getInt("code");
		            
		            // Code 7 does not end the call: the call is rescheduled after retryTimerVal
		            // milliseconds and callEnding is reset.
		            if (code == 7) {
		            	OVXLog.d("INDUS", "error code 7");
		            	OVXView.ovx_instance.scheduleCall(retryTimerVal);
		            	OVXView.ovx_instance.callEnding = false;
		            }
		            else {
		            	// The broadcast URL is stored before errReason is checked, so it is set
		            	// even when the screen creation reports an error.
		            	OVXView.ovx_instance.setBroadcastUrl(broadcastUrl);
	            		if (errReason == null || errReason.trim().equals(""))
			            {			    			         	
			            	OVXView.ovx_instance.screen_id = screenId;
			            	OVXView.ovx_instance.session_id = sessionId;
			            	
			            	// Layer request for the caller's own dial-in leg; the user name is
			            	// inserted unescaped into the clientName element.
			            	String dialInLayer = "<ovxRequest><add layerType='SIP IN'><src location='sip:user-android@sip.example'/>" +
			            			           "</add><clientName>" + OVXView.ovx_instance.getOvxUserName() + "</clientName><location></location></ovxRequest>";			    			    	
			            	// Must be set before the new task is constructed, because its action
			            	// field captures http_action at that moment; otherwise the chained
			            	// task would repeat create_screen.
			            	OVXView.http_action = "add_layer";
			            	// Dial-in mode makes the add_layer branch use this user's own id and
			            	// apply the latency sleep, and it bypasses the early dial-out return
			            	// in this method.
			            	OVXView.ovx_instance.callMode = "dial-in";
			            	// The arguments match add_layer's params[0] to params[2]: session,
			            	// screen and layer XML.
			            	new HttpRequestTaskPhone().execute(sessionId,screenId,dialInLayer);	
			            }
			            else
			            {
			            	OVXView.ovx_instance.showBusyError();
			        		OVXView.ovx_instance.exitCall();
			                OVXLog.e("INDUS", "create screen ERROR REASON:" + errReason);
			            }
		            }		            
		    	} catch(Exception e){
		    		OVXView.ovx_instance.showBusyError();
	        		OVXView.ovx_instance.exitCall();

	                OVXLog.e("INDUS", "create screen:" + e);
		    	}	
		    }
		    else if(action.equals("add_layer")){	    	
		    	
		    	try{
		    		OVXLog.d("INDUS", "Add Layer Response = " + result);
		    	
		            // The dial-out reply was already handled by the layer bookkeeping at the top
		            // of this method, so nothing more is done here.
		            if(OVXView.ovx_instance.callMode.equals("dial-out")){
		                OVXLog.d("INDUS", "Returning Dial out case");
		                return;
		            }
		    			    		
		    		// layerUrl is split on ":"; its first token is split on "@" into name and
		    		// server, and its second token is the port. For example, "12_5@host:5060"
		    		// gives screen 12, layer 5, server host and port 5060.
		    		ParseOVX.parse(result);	
		    		String layerUrl = ParseOVX.getString("layerUrl");
		            StringTokenizer sipStrings = new StringTokenizer(layerUrl, ":");    			            
		            String sip = sipStrings.nextToken();    			            
		            StringTokenizer sip_split = new StringTokenizer(sip, "@");   
		            String name = sip_split.nextToken();   	
		            if(name == null || name.length() == 0 ){		            	
		            	OVXView.ovx_instance.showBusyError();
		        		OVXView.ovx_instance.exitCall();
		            }
		            else
		            {
			    	    	String[] nameParts = name.split("_");
				            if(nameParts.length == 0 || nameParts.length == 1){				            	
				            	OVXView.ovx_instance.showBusyError();
				        		OVXView.ovx_instance.exitCall();
				            }
				            else
				            { 
					    		OVXView.ovx_instance.screen_id = nameParts[0];
				                String layerId = nameParts[nameParts.length-1];
				                OVXLog.d("INDUS", "layerId::::" + layerId);
				                OVXView.ovx_instance.layerId = layerId;
				                // The local username is this user's own id, which becomes the
				                // calling identity in configureAndCall.
				                String sipServer = sip_split.nextToken(),
				                sipServerPort = sipStrings.nextToken(),
				                username = OVXView.ovx_instance.getOvxUserId();
				        	
				                OVXView.ovx_instance.sip_server = sipServer;
		        	            OVXView.ovx_instance.sip_server_port = sipServerPort;
				                if(OVXView.ovx_instance.voiceProfile == false)
				                	OVXView.ovx_instance.configureAndCall(
					                		sipServer, Integer.parseInt(sipServerPort), username,
		                					name,NgnMediaType.AudioVideo
		                			);
				                else	            	    	
				                	OVXView.ovx_instance.configureAndCall(
					                		sipServer, Integer.parseInt(sipServerPort), username,
		                					name,NgnMediaType.Audio
				                    );
				            }
		            }
		            
				    }catch(Exception e){				        	
				    	// Any failure in parsing or in starting the call, including a missing
				    	// layerUrl, shows the busy error and exits the call.
				    	OVXView.ovx_instance.showBusyError();
		        		OVXView.ovx_instance.exitCall();
				        OVXLog.e("INDUS", "add layer:" + e);
				    }
		    	}	    				    
	        }
	}

}
