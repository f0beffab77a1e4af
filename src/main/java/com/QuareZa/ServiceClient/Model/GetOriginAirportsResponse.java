package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * originAirports entries are required, so reading fails when none are present.
 */
@Root(name = "GetOriginAirportsResponse", strict = false)
public class GetOriginAirportsResponse
{
	/**
	 * Gets or sets the origin airports
	 * XML tag - <originAirports> (-> List of OriginAirports)
	 */
	@ElementList(inline = true, required = true)
	public List<OriginAirports> originAirports;
	
	/**
	 * Optional, and null when the response carries no version tag.
	 */
	@Element(name = "version", required = false)
	public String version;
}
