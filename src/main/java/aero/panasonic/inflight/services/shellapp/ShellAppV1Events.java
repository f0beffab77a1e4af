package aero.panasonic.inflight.services.shellapp;

/**
 * Events of the shell app, sent through {@link ShellAppBroadcast}. Each constant passes its own
 * name as the event name, so toString() matches name(): senders use name(), receivers toString().
 */
public enum ShellAppV1Events {
	// Portal page loading
	PORTAL_LOADING_STARTED("PORTAL_LOADING_STARTED"), PORTAL_LOADING_COMPLETE(
			"PORTAL_LOADING_COMPLETE"), PORTAL_LOADING_ERROR("PORTAL_LOADING_ERROR"),
	// Portal notifications
	PORTAL_NOTIFICATION("PORTAL_NOTIFICATION"), PORTAL_EXIT("PORTAL_EXIT"), PORTAL_VERSION(
			"PORTAL_VERSION"),
	// Media display mode (full screen or normal)
	MEDIA_DISPLAY_STATE_CHANGE("MEDIA_DISPLAY_STATE_CHANGE");

	private String mEventName;

	private ShellAppV1Events(String eventName) {
		mEventName = eventName;
	}

	public String toString() {
		return mEventName;
	}
}
