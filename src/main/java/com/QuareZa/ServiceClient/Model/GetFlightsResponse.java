package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Flights entries are required, so reading the response fails when none are present.
 */
@Root(name = "GetFlightsResponse", strict = false)
public class GetFlightsResponse
{
	/**
	 * Gets or sets the flights
	 * XML tag - Flights (-> List[Flights])
	 */
	@ElementList(inline = true, required = true)
	public List<Flights> flights;
}
