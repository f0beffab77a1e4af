/*
 * Keeps the user's saved segments, the flight details for each segment, and the notification
 * requests, all serialized as one XML document. Segments and notifications are each found by a
 * linear search with their own match rule. Adding an item that matches a stored one replaces the
 * stored item instead of adding a second copy. Segment methods are synchronized on this object;
 * notification methods are not.
 */
package com.QuareZa.Settings.Model;

import com.QuareZa.ServiceClient.Model.Flights;
import com.QuareZa.ServiceClient.Model.Segments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "UserSettings", strict = false)
public class UserSettings {
	/**
	 * myFlights and myFlightsMap are kept in step: each listed segment's segmentData is the key
	 * for its Flights. A refresh changes them in the background, so the methods that use them, and
	 * any code that reads them, hold this object's lock.
	 */
	@ElementList(required = false)
	public ArrayList<SegmentInfo> myFlights = new ArrayList<SegmentInfo>();
	/**
	 * Keyed by the Segments object itself, so lookups rely on the equality of Segments, not on the
	 * matching rule of SegmentInfo.
	 */
	@ElementMap(required = false)
	public Map<Segments, Flights> myFlightsMap = new HashMap<Segments, Flights>();
	@ElementList(required = false)
	public List<NotificationInfo> myNotifications = new ArrayList<NotificationInfo>();

	public synchronized void addSegment(SegmentInfo newSegment, Flights flight) {
		// Removing any match first means that adding a matching segment again leaves one list
		// entry and replaces its map entry.
		deleteSegment(newSegment);
		myFlights.add(newSegment);
		myFlightsMap.put(newSegment.segmentData, flight);
	}

	public synchronized void deleteSegment(SegmentInfo segmentToRemove) {
		SegmentInfo foundSegment = findSegment(segmentToRemove);
		if (foundSegment != null) {
			myFlights.remove(foundSegment);
			// The map entry is removed under the stored segment's key, which can be a different
			// object from the argument's segmentData when the two only match.
			myFlightsMap.remove(foundSegment.segmentData);
		}
	}

	public synchronized SegmentInfo findSegment(SegmentInfo segment) {
		for (SegmentInfo foundSegment : myFlights) {
			// Calls equals on the stored entry, so a null entry in the list would throw here;
			// fixFlightsList drops such entries.
			if (foundSegment.equals(segment)) {
				return foundSegment;
			}
		}
		return null;
	}

	/**
	 * Not synchronized itself; the lock is taken inside findSegment.
	 */
	public boolean containsSegment(SegmentInfo segment) {
		SegmentInfo foundSegment = findSegment(segment);
		return (foundSegment != null);
	}

	public synchronized Flights getFlightForSegment(SegmentInfo segment) {
		// Uses the argument's own segmentData as the key, so the flight is found only when that
		// object equals a stored key; otherwise the result is null.
		return myFlightsMap.get(segment.segmentData);
	}

	public void addNotification(NotificationInfo newNotification) {
		deleteNotification(newNotification);
		myNotifications.add(newNotification);
	}

	public void deleteNotification(NotificationInfo notificationToRemove) {
		NotificationInfo foundNotification = findNotification(notificationToRemove);
		if (foundNotification != null) {
			myNotifications.remove(foundNotification);
		}
	}

	public NotificationInfo findNotification(NotificationInfo notification) {
		for (NotificationInfo foundNotification : myNotifications) {
			// Matches on airport, flight number and scheduled time. A stored entry with any of
			// these null throws here.
			if (foundNotification.airport.equals(notification.airport)
					&& foundNotification.flightNumber
							.equals(notification.flightNumber)
					&& foundNotification.scheduledTime
							.equals(notification.scheduledTime)) {
				return foundNotification;
			}
		}
		return null;
	}

	/**
	 * Replaces the list with a copy that has no null entries; the map is not changed.
	 */
	public synchronized void fixFlightsList() {
		ArrayList<SegmentInfo> newArray = new ArrayList<SegmentInfo>();
		for (SegmentInfo segment : myFlights) {
			if (segment != null) {
				newArray.add(segment);
			}
		}
		myFlights = newArray;

	}
}
