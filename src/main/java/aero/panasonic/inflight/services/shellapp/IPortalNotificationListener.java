/*
 * Receives named notifications with parameters as a string-to-string map.
 */
package aero.panasonic.inflight.services.shellapp;

import java.util.HashMap;

public interface IPortalNotificationListener {
	public void notification(String eventName, HashMap<String, String> eventParameters);
}
