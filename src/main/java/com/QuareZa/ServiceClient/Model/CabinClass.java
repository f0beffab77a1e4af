package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * TotalSeats is an int, so a missing tag reads as 0 seats rather than unknown.
 */
@Root(name = "CabinClass", strict = false)
public class CabinClass
{
	/**
	 * Gets or sets the name of the cabin
	 * XML tag - CabinName (-> string)
	 */
	@Element(name = "CabinName", required = false)
	public String cabinName;
	
	/**
	 * Gets or sets the type of meal service
	 * XML tag - MealService (-> string)
	 */
	@Element(name = "MealService", required = false)
	public String mealService;
	
	/**
	 * Gets or sets the number of seats
	 * XML tag - TotalSeats (-> int)
	 */
	@Element(name = "TotalSeats", required = false)
	public int totalSeats;
}
