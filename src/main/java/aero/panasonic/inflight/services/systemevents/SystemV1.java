package aero.panasonic.inflight.services.systemevents;

import aero.panasonic.inflight.services.utils.SystemV1Events;

import android.content.Context;

import java.util.List;

/**
 * SystemV1 is the class which Apps instantiates to get the implementation of
 * SystemV1 events. Apps also subscribe/unsubscribe for a list of events.
 * <p>
 * SystemV1 is the entry point of <code>SystemV1</code> function in the library
 * for the apps. Each app can get instances of SystemV1 class to subscribe to
 * System events.
 * <p>
 * Apps can subscribe to multiple system events at a time by calling the
 * <code>subscribe()</code>.
 * <p>
 * Apps can unsubscribe from events that are no more required by using the
 * <code>unSubscribe()</code> method
 */
public class SystemV1 {

	/**
	 * Owns the binding and the subscription state; every public call passes straight to it.
	 */
	private SystemEventsController mSystemEventController = null;
	private Context mAppContext = null;

	/**
	 * This constructor for SystemV1 object initializes the SystemV1event
	 * service client for handling system events
	 * 
	 * @param appContext
	 * @param appId
	 */
	public SystemV1(Context appContext, String appId) {
		mAppContext = appContext;
		mSystemEventController = new SystemEventsController(mAppContext, appId);
		// Binding starts here. Subscribe calls made before the connection is up are queued and
		// sent on connect.
		mSystemEventController.initialize();
	}

	/**
	 * Subscribe to the system events listed in the parameter.
	 * 
	 * @param systemEvents
	 *            System events which needs to be subscribed
	 */
	public void subscribe(List<SystemV1Events> systemEvents) {
		mSystemEventController.subscribe(systemEvents);
	}

	/**
	 * Unsubscribe from the system events listed in the parameter.
	 * 
	 * @param systemEvents
	 *            System events which needs to be unsubscribed
	 */
	public void unSubscribe(List<SystemV1Events> systemEvents) {
		// The service connection is released only after the service confirms an unsubscribe that
		// leaves no events.
		mSystemEventController.unSubscribe(systemEvents);
	}
}
