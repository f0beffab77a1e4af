/*
 * Reports when portal loading starts and completes, and reports errors with a code, a description
 * and the failing URL.
 */
package aero.panasonic.inflight.services.shellapp;

public interface IPortalListener {
	
	void onPortalLoadingStarted();

	void onPortalLoadingComplete();

	void onPortalReceivedError(int errorCode, String description, String failingUrl);
	
}
