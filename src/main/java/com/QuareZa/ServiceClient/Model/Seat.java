package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * flightRph and flightNumber are attributes of the seat element. flightRph reads as 0 when
 * missing.
 */
@Root(name = "seat", strict = false)
public class Seat
{
	/**
	 * Gets or sets the flight rph
	 * XML attribute - flightRph (-> int)
	 */
	@Attribute(name = "flightRph", required = false)
	public int flightRph;
	
	/**
	 * Gets or sets the flight number
	 * XML attribute - flightNumber (-> string)
	 */
	@Attribute(name = "flightNumber", required = false)
	public String flightNumber;
	
	/**
	 * Gets or sets the seat number
	 * XML tag - seatNumber (-> string)
	 */
	@Element(name = "seatNumber", required = false)
	public String seatNumber;
}
