/*
 * Publishes shell-app events as in-process broadcasts. Each event carries the
 * ACTION_SHELLAPP_EVENT action, the event name and an optional Bundle; PortalView's receiver
 * listens for that action.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Send application events.
 *
 */

public class ShellAppBroadcast {

	private static final String TAG = ShellAppBroadcast.class.getSimpleName();
	
	/**
	 * Sends through LocalBroadcastManager, so only receivers inside this app process see the
	 * event. The data Bundle is attached as it is, even when null.
	 */
	public static void sendShellAppEventUpdate(String evt,Bundle data, Context context){
		Intent intent = new Intent();
		if(intent != null){
			intent.setAction(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction());
			intent.putExtra(InFlightIntentExtras.EVENT_NAME.getKeyName(), evt);
			intent.putExtra(InFlightIntentExtras.EVENT_DATA.getKeyName(), data);
			// With a null context nothing is sent and no error is reported.
			if(context != null){
				Log.i(TAG,"Broadcast "+ intent.getStringExtra("eventName"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}
	
}
