/*
 * Holds one listener's registration: its reference ID, the callback to notify and the event
 * numbers it subscribes to, a list that grows through subscribeEvents and that callers shrink
 * through getSubscribedEvents.
 */
package aero.panasonic.inflight.services.utils;

import java.util.ArrayList;
import java.util.List;

class SystemEventListenerDetails {
	
	/**
	 * The reference ID
	 */
	private int mRefId;
	
	/**
	 * The callback reference
	 */
	private ISystemEventCallback mCallback;
	
	/**
	 * The list of subscribed events
	 */
	private ArrayList<Integer> mSubscribedEvents;
	
	
	
	protected SystemEventListenerDetails(int refId, ISystemEventCallback callback, List<Integer> systemEvents) {
		mRefId = refId;
		mCallback = callback;
		// The cast keeps the caller's list itself, so it must be an ArrayList or a
		// ClassCastException is thrown.
		mSubscribedEvents = (ArrayList<Integer>)systemEvents;
	}
	
	protected void addCallback(ISystemEventCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Skips numbers already held, so [1,2] plus [2,3] gives [1,2,3].
	 */
	protected void subscribeEvents(ArrayList<Integer> eventsToSubscribe){
		for(Integer eventToSubscribe : eventsToSubscribe) {
			if(!mSubscribedEvents.contains(eventToSubscribe)){
				mSubscribedEvents.add(eventToSubscribe);
			}
		}
	}
	
	protected int getRefId(){
		return mRefId;
	}
	
	protected ArrayList<Integer> getSubscribedEvents(){
		return mSubscribedEvents;
	}
	
	protected ISystemEventCallback getCallback(){
		return mCallback;
	}

}
