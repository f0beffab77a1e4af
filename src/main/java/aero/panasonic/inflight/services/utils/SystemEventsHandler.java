/*
 * Runs on the system events thread's looper and turns subscribe and unsubscribe messages into
 * calls on SystemEventsProxyThread. Each message carries the reference ID in arg1, the callback in
 * obj and the event numbers in its data bundle; exceptions from the thread are logged, not
 * rethrown.
 */
package aero.panasonic.inflight.services.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;

class SystemEventsHandler extends Handler {
	
	private static final String LOGTAG = SystemEventsHandler.class.getName();

	/**
	 * Message codes sit above this base, so subscribe is 5001 and unsubscribe 5002.
	 */
	protected static final int MSG_SYSTEMEVENTS_THREAD_BASE = 5000;
	
	protected static final int MSG_SUBSCRIBE_SYSTEM_EVENTS = MSG_SYSTEMEVENTS_THREAD_BASE + 1;
	
	protected static final int MSG_UNSUBSCRIBE_SYSTEM_EVENTS = MSG_SYSTEMEVENTS_THREAD_BASE + 2;
	
	private SystemEventsProxyThread mSystemEventThread = null;
	
	private ArrayList<SystemEventListenerDetails> mListenerDetails;
	
	SystemEventsHandler(SystemEventsProxyThread systemEventThread){
		mSystemEventThread = systemEventThread;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SUBSCRIBE_SYSTEM_EVENTS: {
			Log.v(LOGTAG, "Received MSG_SUBSCRIBE_SYSTEM_EVENTS");
			ISystemEventCallback callback = (ISystemEventCallback) msg.obj;
			Log.v(LOGTAG, "Callback received is: " + callback);
			// The sender must store the events under the key "subscribedEvents".
			ArrayList<Integer> subscribedEvents = msg.getData().getIntegerArrayList("subscribedEvents"); 
			for(Integer event : subscribedEvents){
				Log.v(LOGTAG, "Subscribed events: " + event);
			}
			try {
				mSystemEventThread.subscribe(msg.arg1, subscribedEvents, callback);
			} catch (Exception e) {
				Log.exception(e);
			}
			break;
		}
		case MSG_UNSUBSCRIBE_SYSTEM_EVENTS: {
			Log.v(LOGTAG, "Received MSG_UNSUBSCRIBE_SYSTEM_EVENTS");
			Bundle b = msg.getData();
			ISystemEventCallback callback = (ISystemEventCallback) msg.obj;
			// The unsubscribe list is read under a different key, "unsubscribedEvents".
			ArrayList<Integer> unsubscribedEvents = b.getIntegerArrayList("unsubscribedEvents"); 
			try {
				mSystemEventThread.unsubscribe(msg.arg1, unsubscribedEvents);
			} catch (Exception e) {
				Log.exception(e);
			}
			// Kept in its own try, so the callback hears unSubscribeDone even when unsubscribe
			// threw.
			try {
				callback.unSubscribeDone();
			} catch (RemoteException e) {
				Log.exception(e);
			}
			break;
		}
		// Unknown codes are only logged and dropped.
		default:
			Log.d(LOGTAG, "Received Unknown msg");
			break;
		}
	}
}
