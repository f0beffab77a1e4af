package com.QuareZa.ServiceClient.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so unknown tags are ignored. SubscriptionId is required, and a response without it
 * fails to read.
 */
@Root(name = "AddEditFlightSubscriptionResponse", strict = false)
public class AddEditFlightSubscriptionResponse
{
	/**
	 * Gets or sets the subscription id
	 * Xml tag - SubscriptionId (-> string)
	 */
	@Element(name = "SubscriptionId")
	public String subscriptionId;
}
