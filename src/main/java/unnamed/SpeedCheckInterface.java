/*
 * Takes the probe page's "down:up" result on the JavaScript bridge, stores both parts on the
 * LiveBoard activity, then requests call statistics on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sydalia.liveboard.LiveBoard;

/**
 * The "sc" JavaScript interface of the bandwidth probe page. The page reports "down:up"; the call
 * is then placed from the UI thread.
 */
public class SpeedCheckInterface {

	private boolean placeCall;
	private LiveBoard liveBoard;

	public SpeedCheckInterface(boolean placeCall, Activity activity) {
		this.placeCall = placeCall;
		// The activity passed in must be a LiveBoard, or this cast throws ClassCastException.
		this.liveBoard = (LiveBoard) activity;
	}

	@JavascriptInterface
	public void speedCheck(String result) {
		String[] speeds = result.split(":");
		liveBoard.downspeed = speeds[0];
		liveBoard.upspeed = speeds[1];
		liveBoard.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				liveBoard.getStatsForCall(placeCall);
			}
		});
	}
}
