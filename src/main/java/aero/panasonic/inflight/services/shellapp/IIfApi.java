package aero.panasonic.inflight.services.shellapp;

/**
 * The primary IfApi calls: event support and the popup web views opened over the portal.
 */
interface IIfApi {

	boolean hasEventSupport(String eventName);

	String openPopup(String url, int width, int height, int xPos, int yPos, String UID, ShellAppWebView parent);

	String openPopup(String url, int width, int height, String UID, ShellAppWebView parent);

	String openPopup(String url, String UID, ShellAppWebView parent);

	void closePopup(ShellAppWebView popupToClose);

	void reset();
}
