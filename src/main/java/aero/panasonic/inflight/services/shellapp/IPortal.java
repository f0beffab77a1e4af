/*
 * Receives named notifications whose parameters arrive as one string.
 */
package aero.panasonic.inflight.services.shellapp;

public interface IPortal {
	
	void notification(String eventName, String eventParameters);
}
