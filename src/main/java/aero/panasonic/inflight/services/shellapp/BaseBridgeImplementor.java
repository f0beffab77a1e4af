package aero.panasonic.inflight.services.shellapp;

import android.os.Handler;

/**
 * Base of the bridges between the page and the native API. Each bridge publishes the names of
 * the methods it implements in sMethods; the web view passes a call to the bridge whose list holds
 * its name.
 */
abstract class BaseBridgeImplementor {

	/**
	 * Names of the methods this bridge implements. It belongs to each bridge, so the bridges'
	 * lists stay apart; a bridge sets it to null when it is destroyed.
	 */
	protected String[] sMethods;

	/**
	 * Whether the method is one of this bridge's. The match is exact and case-sensitive, like the
	 * bridges' own look-ups; a destroyed bridge has none.
	 */
	boolean hasMethod(String methodName) {
		if (sMethods == null) {
			return false;
		}
		for (String name : sMethods) {
			if (name.equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the call and returns its result for the page, or null when the call returns nothing or
	 * fails. The handler runs on the web view's (main) thread.
	 */
	protected abstract String call(MethodCall methodCall, Handler webviewHandler);
}
