/*
 * Holds one flights element of a booking, read by Simple XML.
 */
package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "flights", strict = false)
public class FlightsBookingInfo
{
	/**
	 * Inline list: segment elements sit directly under flights; if none are present, the list
	 * stays null.
	 */
	@ElementList(inline = true, required = false)
	public List<SegmentBookingInfo> segments;
}
