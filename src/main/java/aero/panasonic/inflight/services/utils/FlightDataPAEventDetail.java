package aero.panasonic.inflight.services.utils;

public class FlightDataPAEventDetail extends EventDetail {
	
	private static final long serialVersionUID = 4300217957887218048L;
	public static final int STATE_OFF = 0x00;
	public static final int STATE_AUDIO = 0x01;
	public static final int STATE_VIDEO = 0x02;
	public static final int STATE_VIDEO_ANNOUNCEMENT = 0x04;
	public static final int STATE_OTHER = 0x08;
	
	protected int state;
	
	public FlightDataPAEventDetail() {
	    myEventId = SystemV1Events.PA;
	}
	
	/**
	 * Returns the state of the PA system
	 *
	 * @return the state of the PA system
	 * <table border="1">
	 *   <tr><th><b>Value</b></th><th><b>Description</b></th></tr>
	 *   <tr><td>0x00</td><td>OFF</td></tr>
	 *   <tr><td>0x01</td><td>Audio</td></tr>
	 *   <tr><td>0x02</td><td>Video</td></tr>
	 *   <tr><td>0x04</td><td>Video and Announcement</td></tr>
     *   <tr><td>0x08</td><td>Other</td></tr>
	 * </table>
	 */
	public int getState(){
		return state;
	}
}
