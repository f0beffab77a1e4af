/*
 * Wraps the bookingInfo element of a booking retrieval reply, read by Simple XML.
 */
package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RetrieveBookingResponse", strict = false)
public class RetrieveBookingResponse
{
	/**
	 * Optional, so this stays null when the reply has no bookingInfo element.
	 */
	@Element(name = "bookingInfo", required = false)
	public BookingInfo bookingInfo;
}
