package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * The web view at the hub of the shell app. It shows the portal (or a popup page), gives the page
 * two JavaScript interfaces and sends the page's loading as shell app events.
 * <p>
 * The page talks to the app through:
 * <ul>
 * <li>{@value #JS_INTERFACE_PORTAL}.notification(message, value): a portal notification
 * ({@link Portal});</li>
 * <li>{@value #JS_INTERFACE_BRIDGE}.call(method, arguments, uid): an ifapi call, for example
 * call("ifapi.avod.play", "{\"player_id\":\"video1\"}", "7"). The arguments are the text of a JSON
 * object (or empty), the uid tags the call. The ifapi.avod.* calls go to {@link IfApiAvodBridge},
 * the other ifapi.* calls to {@link IfApiBridge}, on the main thread; the call returns the
 * bridge's result text, or null.</li>
 * </ul>
 * The app talks to the page by calling the page's functions
 * {@value #JS_FUNCTION_CALLBACK}(uid, result) (for example "" when the popup opened by call uid has
 * closed) and {@value #JS_FUNCTION_DISPATCH_EVENT}(id, eventName, data) (a player's event, its
 * name mapped by {@link EventMapper}, data an object or null).
 */
@SuppressWarnings("nls")
class ShellAppWebView extends WebView implements IJsCallbacks {

	private static final String TAG = ShellAppWebView.class.getSimpleName();

	/** Name of the {@link Portal} interface in the page. */
	static final String JS_INTERFACE_PORTAL = "Portal";
	/** Name of the ifapi call interface in the page. */
	static final String JS_INTERFACE_BRIDGE = "IfApiBridge";
	/** The page's function receiving call results. */
	static final String JS_FUNCTION_CALLBACK = "ifapiCallback";
	/** The page's function receiving player events. */
	static final String JS_FUNCTION_DISPATCH_EVENT = "ifapiDispatchEvent";

	/** Runs the bridge calls and the page's callbacks on the main thread. */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IfApiBridge mIfApiBridge;
	private IfApiAvodBridge mAvodBridge;
	private RelativeLayout mMediaViewGroup;
	private VideoFullScreenOrientationMode mVideoFullScreenMode;
	private boolean mWaitForPortalACK;
	private int mOrientation;
	/** Set when the page failed to load, so its finish is not reported as complete. */
	private boolean mLoadingError;
	/** For a popup: the UID of the call that opened it and the web view it was opened from. */
	private String mUId;
	private ShellAppWebView mParent;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public ShellAppWebView(Context context) {
		super(context);
		Log.v(TAG, "Creating ShellAppWebView");
		getSettings().setJavaScriptEnabled(true);
		mOrientation = getResources().getConfiguration().orientation;
		mIfApiBridge = IfApiBridge.getInstance(context);
		mAvodBridge = IfApiAvodBridge.getInstance(this,
				context instanceof Activity ? (Activity) context : ShellAppV1.getParentActivity());
		addJavascriptInterface(new Portal(context), JS_INTERFACE_PORTAL);
		addJavascriptInterface(new JsBridge(), JS_INTERFACE_BRIDGE);
		// Popups replace this client with their own, so only the portal reports its loading.
		setWebViewClient(new PortalWebViewClient());
	}

	/**
	 * The object the page reaches as {@value #JS_INTERFACE_BRIDGE}.
	 */
	class JsBridge {
		/**
		 * Runs one ifapi call on the main thread and returns its result. Called from the page's
		 * JavaScript thread, it waits for the main thread.
		 */
		@JavascriptInterface
		public String call(String method, String arguments, String uid) {
			Log.i(TAG, "Call from page: " + method + " " + arguments + " uid: " + uid);
			final MethodCall methodCall = new MethodCall(method, arguments, uid, ShellAppWebView.this);
			if (Looper.myLooper() == Looper.getMainLooper()) {
				return dispatch(methodCall);
			}
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() {
					return dispatch(methodCall);
				}
			});
			mHandler.post(task);
			try {
				return task.get();
			} catch (Exception e) {
				Log.exception(e);
				return null;
			}
		}
	}

	/**
	 * Passes the call to the bridge that has its method.
	 */
	private String dispatch(MethodCall methodCall) {
		if (mAvodBridge.hasMethod(methodCall.getMethod())) {
			return mAvodBridge.call(methodCall, mHandler);
		}
		if (mIfApiBridge.hasMethod(methodCall.getMethod())) {
			return mIfApiBridge.call(methodCall, mHandler);
		}
		Log.e(TAG, "Error: no bridge has the method : " + methodCall.getMethod());
		return null;
	}

	/**
	 * Sends the page's loading as shell app events: started, then complete (with the URL) or
	 * error.
	 */
	private class PortalWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "Portal loading started: " + url);
			mLoadingError = false;
			Bundle data = new Bundle();
			data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), url);
			ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_LOADING_STARTED.name(), data, getContext());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A page that failed still finishes; its error stands.
			if (mLoadingError) {
				Log.w(TAG, "Portal finished after an error: " + url);
				return;
			}
			Log.i(TAG, "Portal loading complete: " + url + (mWaitForPortalACK ? ", waiting for the portal's ACK" : ""));
			Bundle data = new Bundle();
			data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), url);
			ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_LOADING_COMPLETE.name(), data, getContext());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "Portal loading error " + errorCode + ": " + description + " " + failingUrl);
			mLoadingError = true;
			Bundle data = new Bundle();
			data.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), failingUrl);
			data.putInt(InFlightIntentExtras.ERROR_WARNING_CODE.getKeyName(), errorCode);
			ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_LOADING_ERROR.name(), data, getContext());
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			mAvodBridge.scaleMediaView(newScale);
		}
	}

	/**
	 * A null URL (none set yet) loads nothing.
	 */
	@Override
	public void loadUrl(String url) {
		if (url == null) {
			Log.w(TAG, "No URL to load");
			return;
		}
		super.loadUrl(url);
	}

	public void setMediaViewGroup(RelativeLayout mediaViewGroup) {
		mMediaViewGroup = mediaViewGroup;
		mAvodBridge.setMediaViewGroup(mediaViewGroup);
		if (mVideoFullScreenMode != null) {
			mAvodBridge.setVideoFullScreenMode(mVideoFullScreenMode);
		}
	}

	public void setPopupViewGroup(RelativeLayout popupViewGroup) {
		mIfApiBridge.setPopupViewGroup(popupViewGroup);
	}

	public void setVideoFullScreenMode(VideoFullScreenOrientationMode videoFullScreenMode) {
		mVideoFullScreenMode = videoFullScreenMode;
		mAvodBridge.setVideoFullScreenMode(videoFullScreenMode);
	}

	public void setWaitForPortalACK(boolean waitForACK) {
		mWaitForPortalACK = waitForACK;
	}

	/**
	 * Tells the media players when the orientation has changed since the last look.
	 */
	public void checkOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != mOrientation) {
			Log.v(TAG, "Orientation changed: " + mOrientation + " -> " + orientation);
			mOrientation = orientation;
			mAvodBridge.orientationChange();
		}
	}

	/**
	 * Goes back in the page's history; false when there is no history.
	 */
	public boolean webviewGoBack() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	/**
	 * Removes cookies, cache and history, the popups and the media players. The players' bridge
	 * starts again on the same media group.
	 */
	public void reset() {
		CookieManager.getInstance().removeAllCookies(null);
		clearCache(true);
		clearHistory();
		mIfApiBridge.reset();
		mAvodBridge.reset();
		if (mMediaViewGroup != null) {
			setMediaViewGroup(mMediaViewGroup);
		}
	}

	/**
	 * Takes the interfaces away from the page and destroys the players' bridge.
	 */
	public void clearBridge() {
		removeJavascriptInterface(JS_INTERFACE_PORTAL);
		removeJavascriptInterface(JS_INTERFACE_BRIDGE);
		mAvodBridge.destroy();
	}

	/**
	 * Makes this web view the popup opened by the call UID of the parent.
	 */
	public void setUIdandParent(String UID, ShellAppWebView parent) {
		mUId = UID;
		mParent = parent;
	}

	public String getViewUId() {
		return mUId;
	}

	/**
	 * Closing a popup answers the call that opened it with "".
	 */
	public void close() {
		if (mParent != null) {
			mParent.onCallback(mUId, "");
		}
	}

	@Override
	public void onCallback(String uID, String result) {
		runJavascript(JS_FUNCTION_CALLBACK, JSONObject.quote(uID) + ", " + JSONObject.quote(result));
	}

	@Override
	public void onDispatchEvent(String uID, String eventName, HashMap<String, String> extras) {
		// The map is reused by its sender, so it is read now.
		String data = extras != null ? new JSONObject(extras).toString() : "null";
		runJavascript(JS_FUNCTION_DISPATCH_EVENT, JSONObject.quote(uID) + ", "
				+ JSONObject.quote(EventMapper.getMappedJSEvent(eventName)) + ", " + data);
	}

	@Override
	public void loadHyperlinkUrl(final String url) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	/**
	 * Calls the page's function, if the page has it.
	 */
	private void runJavascript(String function, String arguments) {
		String call = function + "(" + arguments + ")";
		final String script = "if (typeof window." + function + " === 'function') { " + call + "; }";
		Log.v(TAG, "To page: " + call);
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	private void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}
}
