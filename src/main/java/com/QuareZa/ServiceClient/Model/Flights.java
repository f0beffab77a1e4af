package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Segments entries appear inline under Flights. TotalDuration and TotalDistance read as 0 when
 * absent, while TotalAeroplanMiles is kept as a string and stays null.
 */
@Root(name = "Flights", strict = false)
public class Flights
{
	/**
	 * Gets or sets the segments
	 * XML tag - Segments (-> Segments[])
	 */
	@ElementList(name = "Segments", inline = true, required = false)
	public List<Segments> segments;
	
	/**
	 * Gets or sets the total duration for all segments
	 * XML tag - TotalDuration (-> int)
	 */
	@Element(name = "TotalDuration", required = false)
	public int totalDuration;
	
	/**
	 * Gets or sets the total distance for all segments
	 * XML tag - TotalDistance (-> int)
	 */
	@Element(name = "TotalDistance", required = false)
	public int totalDistance;
	
	/**
	 * Gets or sets the total aeroplan miles for all segments
	 * XML tag - TotalAeroplanMiles (-> string)
	 */
	@Element(name = "TotalAeroplanMiles", required = false)
	public String totalAeroplanMiles;
}
