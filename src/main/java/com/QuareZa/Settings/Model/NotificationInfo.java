/*
 * Holds one flight notification request as a plain record that Simple XML reads and writes under
 * the element names given. strict = false lets unknown elements pass, and required = false lets
 * any element be missing, which leaves its field null or false.
 */
package com.QuareZa.Settings.Model;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NotificationInfo", strict = false)
public class NotificationInfo {
	@Element(name = "FlightNumber", required = false)
	public String flightNumber;
	@Element(name = "Airport", required = false)
	public String airport;
	@Element(name = "ScheduledTime", required = false)
	public Date scheduledTime;
	@Element(name = "PrimaryPhone", required = false)
	public String primaryPhone;
	@Element(name = "AdditionalPhone", required = false)
	public String additionalPhone;
	@Element(name = "PrimaryEmail", required = false)
	public String primaryEmail;
	@Element(name = "AdditionalEmail", required = false)
	public String additionalEmail;
	/**
	 * When the NotifyDeparture or NotifyArrival element is absent, the field keeps the primitive
	 * default of false.
	 */
	@Element(name = "NotifyDeparture", required = false)
	public boolean notifyDeparture;
	@Element(name = "NotifyArrival", required = false)
	public boolean notifyArrival;
	@Element(name = "SubscriptionId", required = false)
	public String subscriptionId;
}
