package aero.panasonic.inflight.services.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread on which will run our list manager
 *
 */
class MultiPlayerListManagerThread implements Runnable {

	private static final String LOGTAG = MultiPlayerListManagerThread.class.getName();

	/**
	 * Instance variable of the single-instance class
	 */
	private static MultiPlayerListManagerThread instance;

	/**
	 * The main service main handler object
	 */
	private Handler mServiceMainHandler = null;

	/**
	 * The service main handler object which will run on current thread
	 */
	private MultiPlayerListManagerHandler mMyHandler = null;

	/**
	 * The media player list manager
	 */
	protected MediaPlayerListManager mMediaPlayerList = null;

	/**
	 * A constructor to construct a new MultiPlayerListManagerThread thread
	 * object
	 * 
	 * @param serviceMainHandler
	 *            The main service handler
	 */
	private MultiPlayerListManagerThread(Handler serviceMainHandler) {
		// Set the main handler reference
		mServiceMainHandler = serviceMainHandler;

		// Create a new media player list
		mMediaPlayerList = new MediaPlayerListManager();
	}

	/**
	 *  Initialize the instance of this class
	 * @param serviceMainHandler A handler for the ServiceMain, the main service
	 */
	protected static void initInstance(Handler serviceMainHandler) {
		// Only the first call builds the instance; later calls ignore their handler argument until
		// deleteInstance clears it.
		if (instance == null) {
			instance = new MultiPlayerListManagerThread(serviceMainHandler);
		}
	}

	/**
	 * Get the instance of MultiPlayerListManagerThread object
	 * 
	 * @return instance of MultiPlayerListManagerThread object
	 */
	public static MultiPlayerListManagerThread getInstance() {
		return instance;
	}

	/**
	 * 
	 * @return Looper of the thread
	 */
	protected Looper getLooper() {
		// mMyHandler is only assigned inside run(), so this, getHandler and stopLooper need run()
		// to have started on its own thread first.
		return mMyHandler.getLooper();
	}

	/**
	 * 
	 * @return Handler, the main handler of the thread
	 */
	protected Handler getHandler() {
		return mMyHandler;
	}

	/**
	 * Stop the main looper
	 */
	protected void stopLooper() {
		mMyHandler.getLooper().quit();
	}

	/**
	 * Delete the instance held by this class
	 */
	public static void deleteInstance() {
		// Only drops the static reference so the next initInstance builds a new object; it does
		// not quit the looper.
		instance = null;
	}

	@Override
	public void run() {
		android.util.Log.v(LOGTAG, "MultiPlayerListManager Thread started");
		// prepare() must come before the handler is created so the handler binds to this thread's
		// looper; loop() then blocks until stopLooper quits it.
		android.os.Looper.prepare();

		mMyHandler = new MultiPlayerListManagerHandler(this);
		
		android.os.Looper.loop();
	}
}
