package com.QuareZa.ServiceClient.Model;

import com.QuareZa.Utils.DateUtils;

import java.util.Date;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Holds status and timing for one segment. departureStationInfo and arrivalStationInfo are read
 * without null checks by the late checks and the time getters, so both must be set before those
 * run.
 */
@Root(name = "Segments", strict = false)
public class Segments
{
	/**
	 * The gap in minutes between estimated and scheduled time at which a change counts as notable.
	 * A gap of exactly 15 already counts.
	 */
	private static final int LATE_MIN_THRESHOLD = 15;
	
	/**
	 * Gets or sets the carrier code
	 * XML tag - CarrierCode (-> String)
	 */
	@Element(name = "CarrierCode", required = false)
	public String carrierCode;
	
	/**
	 * Gets or sets the flight number
	 * XML tag - FlightNumber (-> String)
	 */
	@Element(name = "FlightNumber", required = false)
	public String flightNumber;
	
	/**
	 * Gets the operating carrier
	 * XML tag - OperatingCarrier (-> String)
	 */
	@Element(name = "OperatingCarrier", required = false)
	public String operatingCarrier;
	
	/**
	 * Gets or sets the operating flight number
	 * XML tag - OperatingFlightNumber (-> String)
	 */
	@Element(name = "OperatingFlightNumber", required = false)
	public String operatingFlightNumber;
	
	/**
	 * Gets the operating carrier name
	 * XML tag - OperatingCarrierName (-> String)
	 */
	@Element(name = "OperatingCarrierName", required = false)
	public String operatingCarrierName;
	
	/**
	 * Gets or sets the overall status
	 * XML tag - OverallStatus (-> string)
	 */
	@Element(name = "OverallStatus", required = false)
	public String overallStatus;
	
	/**
	 * Gets or sets the detailed status
	 * XML tag - DetailedStatus (-> String)
	 */
	@Element(name = "DetailedStatus", required = false)
	public String detailedStatus;
	
	/**
	 * Gets or sets the logo
	 * XML Attribute - Logo (-> String)
	 */
	@Attribute(name = "Logo", required = false)
	public String logo;
	
	/**
	 * Gets or sets the aircraft
	 * XML tag - Aircraft (-> Aircraft)
	 */
	@Element(name = "Aircraft", required = false)
	public Aircraft aircraft;
	
	/**
	 * Gets or sets the duration
	 * XML tag - Duration (-> int)
	 */
	@Element(name = "Duration", required = false)
	public int duration;
	
	/**
	 * Gets or sets the distance
	 * XML tag - Distance (-> int)
	 */
	@Element(name = "Distance", required = false)
	public int distance;
	
	/**
	 * Gets or sets the departure station info
	 * XML tag - DepartureStationInfo (-> StationInfo)
	 */
	@Element(name = "DepartureStationInfo", required = false)
	public StationInfo departureStationInfo;
	
	/**
	 * Gets or sets the arrival station info
	 * XML tag - ArrivalStationInfo (-> StationInfo)
	 */
	@Element(name = "ArrivalStationInfo", required = false)
	public StationInfo arrivalStationInfo;
	
	/**
	 * Gets or sets total duration for all segments
	 * XML tag - TotalDuration (-> int)
	 */
	@Element(name = "TotalDuration", required = false)
	public int totalDuration;
	
	/**
	 * Gets or sets total distance for all segments
	 * XML tag - TotalDistance (-> int)
	 */
	@Element(name = "TotalDistance", required = false)
	public int totalDistance;
	
	/**
	 * Gets or sets total aeroplan mile for all segments
	 * XML tag - TotalAeroplanMiles (-> string)
	 */
	@Element(name = "TotalAeroplanMiles", required = false)
	public String totalAeroplanMiles;
	
	/**
	 * Gets or sets the cabin class for business classs
	 * XML tag - BusinessClass (-> CabinClass)
	 */
	@Element(name = "BusinessClass", required = false)
	public CabinClass businessClass;
	
	/**
	 * Gets or sets the cabin class for first class
	 * XML tag - FirstClass (-> CabinClass)
	 */
	@Element(name = "FirstClass", required = false)
	public CabinClass firstClass;
	
	/**
	 * Gets or sets the cabin class for economy class
	 * XML tag - EconomyClass (-> CabinClass)
	 */
	@Element(name = "EconomyClass", required = false)
	public CabinClass economyClass;
	
	/**
	 * Gets or sets the cabin class for economy premium
	 * XML tag - EconomyPremiumClass (-> CabinClass)
	 */
	@Element(name = "EconomyPremiumClass", required = false)
	public CabinClass economyPremiumClass;
	
	/**
	 * Gets or sets the private booking PNR
	 * XML tag - AndroidPrivateBookingPNR (-> String)
	 */
	@Element(name = "AndroidPrivateBookingPNR", required = false)
	public String androidPrivateBookingPNR;
	
	/** 
	 * Gets or sets the private booking surname
	 * XML tag - AndroidPrivateBookingSurname (-> String)
	 */
	@Element(name = "AndroidPrivateBookingSurname", required = false)
	public String androidPrivateBookingSurname;
	
	/**
	 * Returns true if the flight is marked as delayed, otherwise false.<br />
	 * UNKNOWN status is considered not delayed.
	 */
	public boolean isDelayed()
	{
		// Case-sensitive substring match, so DELAYED matches but delayed does not. A null status
		// counts as not delayed.
		return (overallStatus == null) ? false : overallStatus.contains("DELAY");
	}
	
	/**
	 * Returns true if the flight is marked as cancelled, otherwise false.<br />
	 * UNKNOWN status is considered not cancelled.
	 */
	public boolean isCancelled()
	{
		// Same substring rule as isDelayed: CANCELLED matches, and a null status does not.
		return (overallStatus == null) ? false : overallStatus.contains("CANCEL");
	}
	
	/**
	 * Returns true if the estimated departure differs from the scheduled one by a significant amount of time (eg 15+ mins, not 2 mins)<br />
	 * Returns false otherwise
	 */
	public boolean isDepartedNotablyLate()
	{
		// Throws NullPointerException when departureStationInfo is null.
		return isDateTimeNotablyLate(departureStationInfo.estimatedTime, departureStationInfo.scheduledTime);
	}
	
	/**
	 * Returns true if the estimated arrival differs from the scheduled one by a significant amount of time (eg 15+ mins)<br />
	 * Returns false otherwise
	 */
	public boolean isArrivedNotablyLate()
	{
		// Throws NullPointerException when arrivalStationInfo is null.
		return isDateTimeNotablyLate(arrivalStationInfo.estimatedTime, arrivalStationInfo.scheduledTime);
	}
	
	/**
	 * Returns the real departure time for a flight, considering any delays.<br />
	 * Returns the scheduled departure time if the estimated departure is not notably late (+- 15 mins). Otherwise returns the estimated departure.<br />
	 */
	public Date getDepartureTime()
	{
		// Example: scheduled 10:00 with estimated 10:10 returns 10:00, and estimated 10:20 returns
		// 10:20. A missing estimate falls back to the scheduled time.
		return isDepartedNotablyLate() ? departureStationInfo.estimatedTime : departureStationInfo.scheduledTime;
	}
	
	/**
	 * Returns the real arrival time for a flight, considering any delays.<br />
	 * Returns the scheduled arrival time if the estimated arrival is not notably late (+- 15 mins). Otherwise returns the estimated arrival.<br />
	 */
	public Date getArrivalTime()
	{
		// Same rule as for departure: an estimate less than 15 minutes from the schedule, in
		// either direction, is replaced by the scheduled time.
		return isArrivedNotablyLate() ? arrivalStationInfo.estimatedTime : arrivalStationInfo.scheduledTime;
	}
	
	/* Helper - true when both times are set and lie at least
	 * LATE_MIN_THRESHOLD minutes apart, in either direction */
	private boolean isDateTimeNotablyLate(Date estimated, Date scheduled)
	{
		// If either time is missing there is nothing to compare, so the result is false.
		if ((estimated != null) && (scheduled != null))
		{
			int minsApart = DateUtils.getDifferenceInMinutes(scheduled, estimated);
			// The absolute value makes an estimate 15 or more minutes early count as notably late
			// too. The sign of the difference never matters.
			if (Math.abs(minsApart) >= LATE_MIN_THRESHOLD)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The same segment as SegmentInfo.equals sees it: flight number, scheduled departure and
	 * departure airport. UserSettings keys saved flights by it.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Segments))
			return false;
		Segments s = (Segments) o;
		return Objects.equals(flightNumber, s.flightNumber)
				&& Objects.equals(departureStationInfo.scheduledTime, s.departureStationInfo.scheduledTime)
				&& Objects.equals(departureStationInfo.airport, s.departureStationInfo.airport);
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(flightNumber, departureStationInfo.scheduledTime, departureStationInfo.airport);
	}
}
