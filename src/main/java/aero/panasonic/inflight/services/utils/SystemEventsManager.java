/*
 * Keeps the registry of system event listeners, each entry holding a reference ID, its callback
 * and its subscribed event numbers. Adding merges new events into an existing entry for the same
 * ID, removing drops events and then the entry once none remain, and lookups scan the whole list.
 * Every method is synchronized on the manager instance.
 */
package aero.panasonic.inflight.services.utils;

import java.util.ArrayList;
import java.util.List;

class SystemEventsManager {
	
	private static final String LOGTAG = SystemEventsManager.class.getName();

	private ArrayList<SystemEventListenerDetails> mListenerDetails;
	
	protected SystemEventsManager() {
		mListenerDetails = new ArrayList<SystemEventListenerDetails>();
	}

	/**
	 * With an existing refId the events are merged and the passed callback is ignored; entry 7
	 * holding [0] plus [0,1] becomes [0,1].
	 */
	protected synchronized void addSystemEventListener(int refId,
			List<Integer> systemEvents, ISystemEventCallback callback) {

		boolean entryAdded = false;
		android.util.Log.v(LOGTAG, "Add system manager details: " + refId);
		for (SystemEventListenerDetails listener : mListenerDetails) {
			if (listener.getRefId() == refId) {
				android.util.Log.d(LOGTAG, "Listener already exists."
						+ "Update the event list");
				// The cast requires systemEvents to be an ArrayList.
				listener.subscribeEvents((ArrayList<Integer>)systemEvents);
				entryAdded = true;
			}
		}
		// Otherwise a new entry is made that holds systemEvents itself.
		if(!entryAdded){
		SystemEventListenerDetails listenerDetails = new SystemEventListenerDetails(
				refId, callback, systemEvents);
		if (mListenerDetails != null) {
			mListenerDetails.add(listenerDetails);
		}
	}
	}

	/**
	 * Entry 7 holding [0,1] minus [1] keeps [0]; minus [0,1] it is removed. An unknown refId
	 * changes nothing.
	 */
	protected synchronized void removeSystemEventListener(int refId,
			ArrayList<Integer> unsubscribedEvents) {
		int index = 0;
		int indexToBeRemoved = -1;
		if (mListenerDetails != null) {
			for (SystemEventListenerDetails systemEventListener : mListenerDetails) {
				if (systemEventListener == null) {
					continue;
				}
				if (systemEventListener.getRefId() == refId) {
					systemEventListener.getSubscribedEvents().removeAll(
							unsubscribedEvents);
					// Drop the listener once it has no events left
					if (systemEventListener.getSubscribedEvents().size() == 0) {
						indexToBeRemoved = index;
					}
					break;
				}
				index++;
			}
			// Set only when the matched entry's list became empty.
			if (indexToBeRemoved >= 0) {
				mListenerDetails.remove(indexToBeRemoved);
			}
		}
		
	}

	/**
	 * Returns the live list, not a copy.
	 */
	protected synchronized ArrayList<SystemEventListenerDetails> getListenerDetails() {
		return mListenerDetails;
	}
	
	/**
	 * Builds a new list on each call; it is empty when no listener holds eventNum.
	 */
	protected synchronized ArrayList<SystemEventListenerDetails> getListenerDetails(int eventNum) {
		android.util.Log.v(LOGTAG, "Getting details for event: " + eventNum);
		ArrayList<SystemEventListenerDetails> listenerDetails = new ArrayList<SystemEventListenerDetails>();
		android.util.Log.v(LOGTAG, "mListenerDetails: " + mListenerDetails);
		for(SystemEventListenerDetails listener: mListenerDetails){
			ArrayList<Integer> subscribedEvents = listener.getSubscribedEvents();
			android.util.Log.v(LOGTAG, "subscribedEvents: " + subscribedEvents);
			for(Integer subscribedEvent:subscribedEvents){
				// The Integer is unboxed, so values are compared; a listener is added once per
				// matching number in its list.
				if(subscribedEvent == eventNum){
					listenerDetails.add(listener);
				}
			}
		}
		return listenerDetails;
	}

	/**
	 * Scans the whole list; true if any entry has refId.
	 */
	protected synchronized boolean isListenerRegistered(int refId) {
		boolean found = false;
		for (SystemEventListenerDetails listener : mListenerDetails) {
			if (refId == listener.getRefId()) {
				android.util.Log.v(LOGTAG, "listener registered active ");
				found = true;
			}
		}
		return found;
	}

}
