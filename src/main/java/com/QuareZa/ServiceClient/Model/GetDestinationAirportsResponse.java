package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * destinationAirports entries are required, so reading fails when none are present.
 */
@Root(name = "GetDestinationAirportsResponse", strict = false)
public class GetDestinationAirportsResponse
{
	/**
	 * Gets or sets the destination airports
	 * XML tag - <destinationAirports>, <destinationAirports>, <destinationAirports>
	 */
	@ElementList(inline = true, required = true)
	public List<DestinationAirports> destinationAirports;
	
	/**
	 * Optional, and null when the response carries no version tag.
	 */
	@Element(name = "version", required = false)
	public String version;
}
