/*
 * Reacts to network and Wi-Fi broadcasts by ending the active call when connectivity changes.
 * Broadcasts that arrive while OVXView.ovx_instance exists are first counted, and the first three
 * are dropped and end processing there. After that, a network state change or a Wi-Fi state change
 * releases the call views, exits the call and tells the call listener that the call ended. Any
 * exception raised along the way is logged and swallowed, so the receiver itself never throws.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sydalia.ovx.OVXView;
import com.sydalia.stack.OVXLog;

public class NetworkChangeReceiver2  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		 String action = intent.getAction();

		 this.context = context;
		 try
		 {
		   // When no OVXView instance exists, the skip counter is not advanced and only the
		   // connected extra is checked.
		   if(OVXView.ovx_instance!=null)
		   {   if(skippedEvents<3) // skip the first three events after launching the app
		   		{
			   		OVXLog.d("INDUS", "First time value:"+skippedEvents);
			   		skippedEvents++;
			   		return;
		   		}
			 // A network state change and a Wi-Fi state change take the same steps, and they only
			 // act when a call is in progress.
			 if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			 {
				 OVXLog.d("INDUS", "n/w  Connection changed");
				 if(OVXView.ovx_instance.isCallOn())
				 {
					 // Views are released before exitCall, and only then is the listener notified
					 // with the termination reason.
					 OVXView.ovx_instance.releaseViews();
					 OVXLog.d("INDUS", "call is on ... ending call");
					 OVXView.ovx_instance.exitCall();
					 OVXView.ovx_instance.callListener.callTerminated("Call Session Terminated Due To Bad Network Conditions");
				 }

			 }
			 else if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
			 {
				 // supplicant connection changes are ignored
			 }
			 else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			 {
				 OVXLog.d("INDUS", "wifi Connection lost");
				 if(OVXView.ovx_instance.isCallOn())
				 {
					 OVXView.ovx_instance.releaseViews();
					 OVXLog.d("INDUS", "call is on ... ending call");
					 OVXView.ovx_instance.exitCall();
					 OVXView.ovx_instance.callListener.callTerminated("Call Session Terminated Due To Bad Network Conditions");
				 }
			 }
		   }

		   // Reached for every broadcast that was not skipped; a true connected extra is only
		   // logged.
		   if(intent.getBooleanExtra("connected", false)){
			   OVXLog.d("INDUS", "New connection obtained");
		   }
		 }catch(Exception e)
		 {
		   OVXLog.e("INDUS","wifi error:"+e);
		 }
	}

	/**
	 * Kept per receiver instance, so a newly created receiver starts skipping again from zero.
	 */
	int skippedEvents = 0;
	Context context;
}
