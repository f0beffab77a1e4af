package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

/**
 * JavaScript interface that forwards portal notifications as shell app events.
 *
 */

class Portal implements IPortal {
	private Context mContext;

	Portal(Context context) {
		mContext = context;
	}

	/**
	 * Called by the portal to report a notification. The notification is
	 * broadcast as a generic event and, depending on the message, as a
	 * specific event.
	 *
	 */
	@Override
	@JavascriptInterface
	public void notification(String message, String value) {
		Log.i("PORTAL", "notification recieved. message: "+message+", value: "+value);
		Bundle data = new Bundle();
		data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE.getKeyName(), message);
		data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE.getKeyName(), value);
		ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_NOTIFICATION.name(), data, mContext);
		// message must not be null, because the comparisons below call it after the generic
		// PORTAL_NOTIFICATION event has already been broadcast. The exit and version messages are
		// matched ignoring case, and each then goes out a second time as its own event.
		if(message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_EXIT.getKeyName())){
			Log.d("PORTAL", "Received portal notification: "+"exit"+", value: "+value);
			ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_EXIT.name(), data, mContext);
		} else if (message.equalsIgnoreCase(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_VERSION.getKeyName())) {
			Log.d("PORTAL", "Received portal version: "+value);
			ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_VERSION.name(), data, mContext);
		} else {
			// Any other message becomes the event name itself, carrying the same bundle, so
			// receivers can listen for names that only the portal defines.
			ShellAppBroadcast.sendShellAppEventUpdate(message, data, mContext);
		}
	}
}
