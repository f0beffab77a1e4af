package aero.panasonic.inflight.services.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The Handler class of the main service thread
 */
class ServiceMainHandler extends Handler {

	/**
	 * Reference to the main looper of the service main thread
	 */
	Looper mLooper = null;

	/**
	 * Constructor for the class
	 * 
	 * @param myLooper
	 *            The looper of the main service thread
	 */
	ServiceMainHandler(Looper myLooper) {
		// Kept only as a field; the implicit Handler() super call binds dispatch to the
		// constructing thread's looper.
		mLooper = myLooper;
	}
}
