package aero.panasonic.inflight.services.utils;

/**
 * Class used for storing information regarding availablity of network
 * 
 */
public class NetworkConnectivityEventDetail extends EventDetail {

	private static final long serialVersionUID = 5689056635479273090L;

	/**
	 * Parameter to indicate the current state of the network. “True” for
	 * available, “False” for unavailable.
	 */
	protected boolean state;

	/**
	 * Constructor which sets the current event Id
	 */
	public NetworkConnectivityEventDetail() {
		// Every instance reports under the network availability id; state stays false, meaning
		// unavailable, until it is assigned.
		myEventId = SystemV1Events.LOCAL_NETWORK_AVAILABILITY;
	}

	/**
	 * Getter method to get the current network state
	 * @return true if available, otherwise false
	 */
	public boolean getState() {
		return state;
	}
}
