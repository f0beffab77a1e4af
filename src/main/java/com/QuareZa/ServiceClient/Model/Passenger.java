package com.QuareZa.ServiceClient.Model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * All name and contact fields are optional and stay null when their tags are absent.
 */
@Root(name = "passenger", strict = false)
public class Passenger
{
	/**
	 * Gets or sets the givenName
	 * XML tag - givenName (-> string)
	 */
	@Element(name = "givenName", required = false)
	public String givenName;
	
	/**
	 * Gets or sets the namePrefix
	 * XML tag - namePrefix (-> string)
	 */
	@Element(name = "namePrefix", required = false)
	public String namePrefix;
	
	/**
	 * Gets or sets the middle name
	 * XML tag - middleName (-> string)
	 */
	@Element(name = "middleName", required = false)
	public String middleName;
	
	/**
	 * Gets or sets the surname
	 * XML tag - surname (-> string)
	 */
	@Element(name = "surname", required = false)
	public String surname;
	
	/**
	 * Gets or sets the email
	 * XML tag - email (-> string)
	 */
	@Element(name = "email", required = false)
	public String email;
	
	/**
	 * Gets or sets the telephone
	 * XML tag - telephone (-> string)
	 */
	@Element(name = "telephone", required = false)
	public String telephone;
	
	/**
	 * The seat elements sit directly under passenger. The list is null, not empty, when there are
	 * none.
	 */
	@ElementList(inline = true, required = false)
	public List<Seat> seats;
}
