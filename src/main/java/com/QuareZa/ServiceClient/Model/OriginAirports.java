package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Both name and code are required, and a missing tag fails the whole read.
 */
@Root(name = "originAirports", strict = false)
public class OriginAirports
{
	/**
	 * Gets or sets the name
	 * XML tag - name (->String)
	 */
	@Element(name = "name")
	public String name;
	
	/**
	 * Gets or sets the code
	 * XML tag - code (-> String)
	 */
	@Element(name = "code")
	public String code;
}
