package com.QuareZa.ServiceClient.Model;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * bookingReturnCode is an int, so a missing tag reads as 0 and cannot be told apart from a real 0.
 */
@Root(name = "bookingInfo", strict = false)
public class BookingInfo
{
	/**
	 * Gets or sets the pnr
	 * XML tag - pnr (-> string)
	 */
	@Element(name = "pnr", required = false)
	public String pnr;
	
	/**
	 * Gets or sets the booking return code
	 * XML tag - bookingReturnCode (-> int)
	 */
	@Element(name = "bookingReturnCode", required = false)
	public int bookingReturnCode;
	
	/**
	 * Gets or sets the time the booking was last modified 
	 * XML tag - lastModified (-> date)
	 */
	@Element(name = "lastModified", required = false)
	public Date lastModified;
	
	/**
	 * The passenger elements sit directly under bookingInfo with no wrapper. The list stays null
	 * when none appear.
	 */
	@ElementList(inline = true, required = false)
	public List<Passenger> passengers;
	
	/**
	 * Inline list of flights elements, matched through FlightsBookingInfo's root name.
	 */
	@ElementList(inline = true, required = false)
	public List<FlightsBookingInfo> flights;
}
