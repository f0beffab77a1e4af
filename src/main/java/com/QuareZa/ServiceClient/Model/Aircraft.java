package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Every field is optional and stays null when its tag is missing. Unknown tags are ignored because
 * strict is false.
 */
@Root(name = "Aircraft", strict = false)
public class Aircraft
{
	/**
	 * Gets or sets the aircraft name
	 * XML Tag - Name (-> String)
	 */
    @Element(name = "Name", required = false)
    public String name;
    
    /**
     * Gets or sets the aircraft code
     * XML Tag - Code (-> String)
     */
    @Element(name = "Code", required = false)
    public String code;
    
    /**
     * Gets or sets the operating airline
     * XML Tag - OperatingAirline (-> String)
     */
    @Element(name = "OperatingAirline", required = false)
    public String operatingAirline;
}
