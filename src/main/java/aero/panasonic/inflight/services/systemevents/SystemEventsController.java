package aero.panasonic.inflight.services.systemevents;

import aero.panasonic.inflight.services.mediaplayer.ISystemEventListener;
import aero.panasonic.inflight.services.utils.EventDetail;
import aero.panasonic.inflight.services.utils.FlightDataDecompressionEventDetail;
import aero.panasonic.inflight.services.utils.FlightDataPAEventDetail;
import aero.panasonic.inflight.services.utils.IIFEServiceAPI;
import aero.panasonic.inflight.services.utils.ISystemEventCallback;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.NetworkConnectivityEventDetail;
import aero.panasonic.inflight.services.utils.SystemV1Events;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SystemEventsController binds to the inFlight service & maintains mappings for
 * system events & app listeners
 */
class SystemEventsController implements ISystemEventListener {

	private IIFEServiceAPI mService = null;
	private Context mAppContext = null;
	/**
	 * Set to this.hashCode() in the constructor and sent with every subscribe and unsubscribe so
	 * the service can tell this controller's requests apart.
	 */
	private int myRefId = 0;
	// List of application listeners
	private ArrayList<ISystemEventListener> mSystemEventListeners = null;
	// List of system events subscribed or to be subscribed
	private ArrayList<Integer> mSystemEvents = null;
	private String TAG = SystemEventsController.class.getSimpleName();
	private boolean mIsServiceBound = false;
	/**
	 * Set when subscribe runs before the binder is ready, so onServiceConnected sends the queued
	 * events.
	 */
	private boolean mIsSubscribePending = false;
	/**
	 * Events accepted locally but not yet sent; cleared only after the service call returns
	 * without error.
	 */
	ArrayList<Integer> mEventsToSubscribe = new ArrayList<Integer>();
	private Intent mServiceIntent;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mIsServiceBound = true;
			Log.d(TAG, "Service connected");

			mService = IIFEServiceAPI.Stub.asInterface(service);

			// Sends the events queued while the binding was not yet up.
			if (mIsSubscribePending) {
				Log.v(TAG, "Subscribing to the server");
				try {
					if (mService != null && mIsServiceBound) {
						mService.subscribe(new ArrayList<Integer>(mEventsToSubscribe), myRefId,
								mSystemCallback);
						mEventsToSubscribe.clear();
					} else {
						mIsSubscribePending = true;
					}
				} catch (RemoteException e) {
					Log.exception(e);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			Log.i(TAG, "IFEService stopped unexpectedly");
			Log.v(TAG, "SystemEventsController calling unbindService");
			// Clears the binder and flag so later subscribe calls queue their events instead of
			// calling a dead service.
			if (mAppContext != null && mConnection != null) {
				mAppContext.unbindService(mConnection);
			}
			mService = null;
			mIsServiceBound = false;
		}
	};

	// Controllers's remote Callback implementation to receive system events
	// update
	private final ISystemEventCallback.Stub mSystemCallback = new ISystemEventCallback.Stub() {

		@Override
		public void onSystemEvent(List<EventDetail> eventDetailList)
				throws RemoteException {
			// Delivers an event only while its ordinal is still in mSystemEvents, so events
			// dropped locally are ignored even if the service keeps sending them. This controller
			// is itself a listener, so each delivered event is also rebroadcast.
			if (mSystemEventListeners != null) {
				for (ISystemEventListener listener : mSystemEventListeners) {
					for (EventDetail eventDetail : eventDetailList) {
						if (eventDetail != null) {
							String evt = SystemV1Events
									.getSystemV1EventName(eventDetail.myEventId);
							if (mSystemEvents.contains(eventDetail.myEventId
									.ordinal())) {
								listener.onSystemEventUpdate(evt, eventDetail);
							}
						}
					}
				}
			}
		}

		// UnSubscribe to the system events was performed properly;
		// release the service connection once no events remain
		@Override
		public void unSubscribeDone() throws RemoteException {
			Log.v(TAG, "unSubscribeDone: " + mSystemEvents.size());
			// The connection is released only once no subscribed events remain.
			if (mSystemEvents.size() == 0) {
				Log.v(TAG, "calling remove()");
				remove();
			}
		}

	};

	private String mAppId;

	SystemEventsController(Context appContext, String appId) {
		mAppContext = appContext;
		myRefId = this.hashCode();
		mAppId = appId;
		mSystemEventListeners = new ArrayList<ISystemEventListener>();
		mSystemEvents = new ArrayList<Integer>();
		// Registers itself so every event from the service turns into a local broadcast.
		setSystemEventListener(this);
		mServiceIntent = new Intent("aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager");
	}

	private void bindToIfeService() {
		//figure out where to connect
		PackageManager pkgManager = mAppContext.getPackageManager();
		// Prefers the package that resolves this action and binds to IFEService there; if nothing
		// resolves, it binds to IFEService in the app's own package.
		List<ResolveInfo> intentServices = pkgManager.queryIntentServices(mServiceIntent, 0);
		if (intentServices != null && !intentServices.isEmpty()) {
		    // service found --  use first one
		    ResolveInfo info = intentServices.get(0);
		    if (info != null) {
		        String pkgName = info.serviceInfo.packageName;
		        Log.v(TAG, "IFERemoteService Running off " + pkgName);
		        //bind by explicit component name
		        mServiceIntent.setComponent(new ComponentName(pkgName, "aero.panasonic.inflight.services.utils.IFEService"));
			}
		}
		else {
			//bind directly to local service
	        mServiceIntent.setComponent(new ComponentName(mAppContext.getPackageName(), "aero.panasonic.inflight.services.utils.IFEService"));
		}
		// BIND_AUTO_CREATE starts the service if needed; the other two flags raise the service's
		// priority relative to this client.
		mAppContext.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
	}

	/**
	 * Bind to inFlight service once SystemEvents handler is initialized
	 */
	protected void initialize() {
		Log.v(TAG, "SystemEventsController calling bindService");
		bindToIfeService();
	}

	/**
	 * App subscribes to the system events
	 * 
	 * @param systemEvents
	 */
	protected void subscribe(List<SystemV1Events> systemEvents) {
		// Ordinals go over IPC, so both sides must share the same SystemV1Events order.
		ArrayList<Integer> enumToInt = new ArrayList<Integer>();

		// Convert enum to integers to pass it to the server
		for (int i = 0; i < systemEvents.size(); i++) {
			enumToInt.add(systemEvents.get(i).ordinal());
		}

		// If the event has been subscribed before, it wont be subscribed again
		for (Integer eventToSubscribe : enumToInt) {
			// Duplicates are skipped; new events join mSystemEvents at once so deliveries pass the
			// filter in onSystemEvent.
			if (!mSystemEvents.contains(eventToSubscribe)) {
				mEventsToSubscribe.add(eventToSubscribe);
				mSystemEvents.add(eventToSubscribe);
			}
		}
		// If mEventsToSubscribe contains new events to be subscribed
		if (mEventsToSubscribe.size() > 0) {
			Log.v(TAG, "Subscribing to the server");
			try {
				if (mService != null && mIsServiceBound) {
					mService.subscribe(new ArrayList<Integer>(mEventsToSubscribe), myRefId,
							mSystemCallback);
					mEventsToSubscribe.clear();
				} else {
					// Not bound yet; the events stay queued and go out when the service connects.
					mIsSubscribePending = true;
				}
			} catch (RemoteException e) {
				// On failure the queue keeps its events and they are resent with the next
				// subscribe call.
				Log.exception(e);
			}
		}
	}

	/**
	 * App unsubscribes from the system events
	 * 
	 * @param systemEvents
	 */
	protected void unSubscribe(List<SystemV1Events> systemEvents) {
		ArrayList<Integer> enumToInt = new ArrayList<Integer>();
		for (int i = 0; i < systemEvents.size(); i++) {
			enumToInt.add(systemEvents.get(i).ordinal());
		}
		for (Integer eventToUnsubscribe : enumToInt) {
			if (mSystemEvents.contains(eventToUnsubscribe)) {
				// An Integer argument selects remove(Object), so this removes the event value, not
				// the element at that index.
				mSystemEvents.remove(eventToUnsubscribe);
			}
		}
		try {
			if (mService != null) {
				// Sends the full requested list, whether or not it was held locally; the reply
				// arrives through unSubscribeDone. Nothing is sent while unbound.
				mService.unsubscribe(enumToInt, myRefId, mSystemCallback);
			}
		} catch (RemoteException e) {
			Log.exception(e);
		}
	}

	/**
	 * Set the application listener to receive updates
	 * 
	 * @param listener
	 */
	protected void setSystemEventListener(ISystemEventListener listener) {
		// Duplicates are not filtered, so a listener added twice gets each event twice.
		if (mSystemEventListeners != null) {
			Log.v(TAG, "Adding a listener");
			mSystemEventListeners.add(listener);
		}
	}

	/**
	 * Remove system event listeners & unbind from service
	 */
	protected void remove() {
		// Unbinds only while bound, so repeated calls or calls after a disconnect do not unbind
		// twice; the binder reference is cleared either way.
		if (mAppContext != null && mConnection != null) {
			Log.d(TAG, "SystemEventsController calling unbindService");
			if (mIsServiceBound) {
				mIsServiceBound = false;
				mAppContext.unbindService(mConnection);
			}
			mService = null;
		}
	}

	/**
	 * After a system event is received, SystemEventsController sends a local
	 * broadcast to the respective App (at the library end)
	 */
	@Override
	public void onSystemEventUpdate(String evt, Parcelable eventDetail) {
		Intent appIntent = new Intent();
		Bundle data = new Bundle();
		if (appIntent != null) {
			// PA state is copied only when it is 0 or 1; any other value leaves "state" out of the
			// bundle.
			if (evt.equalsIgnoreCase(SystemV1Events
					.getSystemV1EventName(SystemV1Events.PA))) {
				FlightDataPAEventDetail paEventDetail = (FlightDataPAEventDetail) eventDetail;
				if (paEventDetail.getState() == 1) {
					data.putInt("state", 1);
				} else if (paEventDetail.getState() == 0) {
					data.putInt("state", 0);
				}
			} else if (evt.equalsIgnoreCase(SystemV1Events
					.getSystemV1EventName(SystemV1Events.DECOMPRESSION))) {
				// The decompression and network availability booleans are sent as 1 or 0.
				FlightDataDecompressionEventDetail decompressionEventDetail = (FlightDataDecompressionEventDetail) eventDetail;
				if (decompressionEventDetail.getState()) {
					data.putInt("state", 1);
				} else {
					data.putInt("state", 0);
				}
			} else if (evt.equalsIgnoreCase(SystemV1Events
					.getSystemV1EventName(SystemV1Events.LOCAL_NETWORK_AVAILABILITY))) {
				NetworkConnectivityEventDetail networkEventDetail = (NetworkConnectivityEventDetail) eventDetail;
				data.putInt("state", networkEventDetail.getState() ? 1 : 0);
			}
			appIntent.setAction("aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT");
			appIntent.putExtra("eventName", evt);
			appIntent.putExtra("data", data);
			// Tags the broadcast with the appId given at construction.
			appIntent.putExtra("serviceInstanceId", mAppId);
			if (mAppContext != null) {
				// Broadcast through local broadcast manager
				Log.d(TAG, "Broadcast " + appIntent.getAction());
				// A local broadcast reaches only receivers registered in this process.
				LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
						appIntent);
			}
		}
	}
}
