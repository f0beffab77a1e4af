package com.QuareZa.ServiceClient.Model;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "segment", strict = false)
public class SegmentBookingInfo
{
	/**
	 * Gets or sets the flight number
	 * XML tag - flightNumber (-> int)
	 */
	@Attribute(name = "flightNumber", required = false)
	public int flightNumber;
	
	/**
	 * Gets or sets the rph
	 * XML tag - rph (-> int)
	 */
	@Attribute(name = "rph", required = false)
	public int rph;
	
	/**
	 * Gets or sets the stops
	 * XML tag - stops (-> int)
	 */
	@Attribute(name = "stops", required = false)
	public int stops;
	
	/**
	 * Gets or sets the aircraft type
	 * XML tag - aircraftType (-> string)
	 */
	@Attribute(name = "aircraftType", required = false)
	public String aircraftType;
	
	/**
	 * Gets or sets the aircraft name
	 * XML tag - aircraftName (-> string)
	 */
	@Attribute(name = "aircraftName", required = false)
	public String aircraftName;
	
	/**
	 * Gets or sets the departCode
	 * XML tag - code (departure -> string)
	 */
	@Element(name = "code", required = false)
	@Path("departure")
	public String departCode;
	
	/**
	 * Gets or sets the departScheduledDate
	 * XML tag - scheduledDateTime (departure -> date)
	 */
	@Element(name = "scheduledDateTime", required = false)
	@Path("departure")
	public Date departScheduledDate;
	
	/**
	 * Gets or sets the arrivalCode
	 * XML tag - code (arrival -> string)
	 */
	@Element(name = "code", required = false)
	@Path("arrival")
	public String arrivalCode;
	
	/**
	 * Gets or sets the arrivalScheduledDate
	 * XML tag - scheduledDateTime (arrival -> date)
	 */
	@Element(name = "scheduledDateTime", required = false)
	@Path("arrival")
	public Date arrivalScheduledDate;
	
	/**
	 * Gets or sets the marketingCarrierCode
	 * XML tag - code (marketingCarrier -> string)
	 */
	@Element(name = "code", required = false)
	@Path("marketingCarrier")
	public String marketingCarrierCode;
	
	/**
	 * Gets or sets the marketingCarrierShortName
	 * XML tag - shortName (marketingCarrier -> string)
	 */
	@Element(name = "shortName", required = false)
	@Path("marketingCarrier")
	public String marketingCarrierShortName;
	
	/**
	 * Gets or sets the marketingCarrierLogo
	 * XML tag - logo (marketingCarrier -> string)
	 */
	@Attribute(name = "logo", required = false)
	@Path("marketingCarrier")
	public String marketingCarrierLogo;
	
	/**
	 * Gets or sets the operatingCarrierCode
	 * XML tag - code (operatingCarrier -> string)
	 */
	@Element(name = "code", required = false)
	@Path("operatingCarrier")
	public String operatingCarrierCode;
	
	/**
	 * Gets or sets the operatingCarrierShortName
	 * XML tag - shortName (operatingCarrier -> string)
	 */
	@Element(name = "shortName", required = false)
	@Path("operatingCarrier")
	public String operatingCarrierShortName;
	
	/**
	 * Gets or sets the operatingCarrierLogo
	 * XML tag - logo (operatingCarrier -> string)
	 */
	@Attribute(name = "logo", required = false)
	@Path("operatingCarrier")
	public String operatingCarrierLogo;
	
	/**
	 * Gets or sets the connectionDuration
	 * XML tag - connectionDuration (-> int)
	 */
	@Element(name = "connectionDuration", required = false)
	public int connectionDuration;
}
