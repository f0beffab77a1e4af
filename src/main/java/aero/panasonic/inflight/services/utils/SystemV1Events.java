package aero.panasonic.inflight.services.utils;

/**
 * SystemV1 events, with their string names and integer values.
 */

public enum SystemV1Events {
	
	PA,
	DECOMPRESSION,
	LOCAL_NETWORK_AVAILABILITY, 
	NO_OP;
	 
	/**
	 * To map the String literal for SystemV1Events. Enum values
	 * are PA, Decompression, Network_Availability & NoOp.
	 */
	private enum SystemV1EventsString {
		/**
		 * Display names differ from the constant names, e.g. LOCAL_NETWORK_AVAILABILITY becomes
		 * "Network_Availability"; this enum must be kept in step with the outer one by hand.
		 */
		S_PA("PA"), S_DECOMPRESSION("Decompression"), S_LOCAL_NETWORK_AVAILABILITY(
				"Network_Availability"), S_NO_OP("NoOp");

		private String mEventName;

		private SystemV1EventsString(String eventName) {
			this.mEventName = eventName;
		}

		public String toString() {
			return mEventName;
		}
	}

	/**
	 * Function to give the String values of SystemV1Events.
	 * 
	 * @param eventId
	 *            enum id of the SystemV1Event
	 * @return the string representation of the SystemV1Events enum Id
	 *         passed
	 */
	public static String getSystemV1EventName(SystemV1Events eventId) {
		String eventName = null;
		// A null eventId throws NullPointerException here; a new constant without a case falls to
		// default and returns null.
		switch (eventId) {
		case PA:
			eventName = SystemV1EventsString.S_PA.toString();
			break;
		case DECOMPRESSION:
			eventName = SystemV1EventsString.S_DECOMPRESSION.toString();
			break;
		case LOCAL_NETWORK_AVAILABILITY:
			eventName = SystemV1EventsString.S_LOCAL_NETWORK_AVAILABILITY
					.toString();
			break;
		case NO_OP:
			eventName = SystemV1EventsString.S_NO_OP.toString();
			break;
		default:
			break;
		}
		return eventName;
	}

	/**
	 * Function to give integer values of SystemV1Events Enum
	 * 
	 * @param eventId
	 *            enum id of the SystemV1Event
	 * 
	 * @return the ordinal of the SystemV1Events enum Id passed
	 */
	protected static int getSystemV1EventNum(SystemV1Events eventId) {
		// Equals eventId.ordinal(): PA 0, DECOMPRESSION 1, LOCAL_NETWORK_AVAILABILITY 2, NO_OP 3,
		// so reordering the constants changes these numbers.
		int eventNum = 0;
		switch (eventId) {
		case PA:
			eventNum = PA.ordinal();
			break;
		case DECOMPRESSION:
			eventNum = DECOMPRESSION.ordinal();
			break;
		case LOCAL_NETWORK_AVAILABILITY:
			eventNum = LOCAL_NETWORK_AVAILABILITY.ordinal();
			break;
		case NO_OP:
			eventNum = NO_OP.ordinal();
			break;
		default:
			break;
		}
		return eventNum;
	}
}
