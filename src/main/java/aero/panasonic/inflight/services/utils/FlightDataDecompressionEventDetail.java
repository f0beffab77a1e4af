/*
 * Event detail carrying a boolean state, whose constructor tags it with the decompression event id
 * from SystemV1Events.
 */
package aero.panasonic.inflight.services.utils;

public class FlightDataDecompressionEventDetail extends EventDetail {
	
	private static final long serialVersionUID = -4498575848885769122L;
	protected boolean state;
	
	
	public FlightDataDecompressionEventDetail(){
		myEventId = SystemV1Events.DECOMPRESSION;
	}
	
	public boolean getState(){
		return state;
	}
	
}
