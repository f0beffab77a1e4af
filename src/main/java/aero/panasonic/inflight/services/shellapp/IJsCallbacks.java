/*
 * Callbacks that return a result by id, dispatch named events with extras, or load a URL.
 */
package aero.panasonic.inflight.services.shellapp;

import java.util.HashMap;

interface IJsCallbacks {
		void onCallback(String uID, String result);
		void onDispatchEvent(String uID, String eventName, HashMap<String, String> extras);
		void loadHyperlinkUrl(String url);
}
