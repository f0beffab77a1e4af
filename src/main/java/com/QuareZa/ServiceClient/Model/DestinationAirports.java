package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * name and code are required, and a missing one fails the read. brochureCode may be null.
 */
@Root(name = "destinationAirports", strict = false)
public class DestinationAirports
{
	/**
	 * Gets or sets the name
	 * XML tag - name (-> string)
	 */
	@Element(name = "name")
	public String name;
	
	/**
	 * Gets or sets the code
	 * XML tag - code (-> string)
	 */
	@Element(name = "code")
	public String code;
	
	/**
	 * Gets or sets the brochureCode
	 * XML tag - brochureCode (-> string)
	 */
	@Element(name = "brochureCode", required = false)
	public String brochureCode;
}
