/*
 * A RelativeLayout that hosts the portal's ShellAppWebView at full size and loads mPortalUrl into
 * it. Inside the web view it places two transparent RelativeLayouts, a media group and a popup
 * group, and passes both to the web view. While attached to a window, it listens for local
 * shell-app event broadcasts; a PORTAL_LOADING_ERROR event queues a reload through ReloadHandler 5
 * seconds later. onBackPressed closes the topmost popup or lets the web view go back. clear tears
 * down the receiver, the handler and the views, after which the delegating methods do nothing.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * View hosting the web view
 * that loads the portal.
 */

class PortalView extends RelativeLayout {
	private static String LOGTAG = PortalView.class.getSimpleName();
	private ShellAppWebView mShellAppWebView;
	private BroadcastReceiver mLocalBroadcastReceiver;
	private RelativeLayout mMediaViewGroup;
	private RelativeLayout mPopupViewGroup;
	/**
	 * Bound to the thread that builds the view, because it is created with no Looper argument;
	 * reloads therefore run on that thread.
	 */
	private ReloadHandler mHandler;
	private String mPortalUrl;
	/**
	 * Read only when no popup is open; set by ShellAppV1 through setWebViewShouldHandleBack.
	 */
	private boolean mShouldWebViewHandleBack = false;

	public PortalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}

	public PortalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	public PortalView(Context context) {
		super(context);
		initialise();

	}

	/**
	 * Runs from every constructor, so mPortalUrl is still null here; the page the user sees is
	 * loaded later by setPortalUrl. Any exception is caught and logged, which leaves
	 * mLocalBroadcastReceiver null and nothing registered on attach.
	 */
	private void initialise(){
		try{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			Log.i(LOGTAG,"Initializing PortalView " );
			// Some configuration
			this.setLayoutParams(params);
			
			// Create the webview if needed
			if (mShellAppWebView == null) {
				Log.v(LOGTAG,"Creating ShellAppWebView " );
				// getParentActivity reads the static ShellAppV1 instance, so a ShellAppV1 must
				// already have run onCreate; otherwise this throws and the catch below handles it.
				mShellAppWebView = new ShellAppWebView(ShellAppV1.getParentActivity());
			}
			// Always configure the layout params
			mShellAppWebView.setLayoutParams(params);

			// Create the media view group to keep media content
			mMediaViewGroup = new RelativeLayout(ShellAppV1.getParentActivity());
			RelativeLayout.LayoutParams param =new RelativeLayout.LayoutParams(20000, 20000);
			mMediaViewGroup.setLayoutParams(param);
			mMediaViewGroup.setId(99996);
			mMediaViewGroup.setBackgroundColor(Color.TRANSPARENT);

			// Create the popup view group to keep popup web content
			mPopupViewGroup = new RelativeLayout(ShellAppV1.getParentActivity());
			mPopupViewGroup.setId(99995);
			mPopupViewGroup.setBackgroundColor(Color.TRANSPARENT);

			// A View can have only one parent, and addView throws if the child still has one, so
			// the child is detached first.
			if(mShellAppWebView.getParent() != null){
				((ViewGroup) mShellAppWebView.getParent()).removeView(mShellAppWebView);
			}
			this.addView(mShellAppWebView);
			if(mMediaViewGroup.getParent() != null){
				((ViewGroup) mMediaViewGroup.getParent()).removeView(mMediaViewGroup);
			}
			Log.v(LOGTAG,"Creating MediaView " );
			// The media and popup groups become children of the web view, not of this layout, so
			// popups stack above the page and are later found by onBackPressed.
			mShellAppWebView.addView(mMediaViewGroup);
			if(mPopupViewGroup.getParent() != null){
				((ViewGroup) mPopupViewGroup.getParent()).removeView(mPopupViewGroup);
			}
			Log.v(LOGTAG,"Creating PopupView " );
			mShellAppWebView.addView(mPopupViewGroup);
			mShellAppWebView.setMediaViewGroup(mMediaViewGroup);
			mShellAppWebView.setPopupViewGroup(mPopupViewGroup);
			// Load the portal URL

			mShellAppWebView.loadUrl(mPortalUrl);	
			mHandler = new ReloadHandler ();
			mLocalBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());

					if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_ERROR.toString())) {
						Log.i(LOGTAG, "Received Portal Error, will reload in 5 seconds");
						// Each error event queues its own message, with no check for one already
						// pending: three errors within 5 seconds give three reload attempts.
						mHandler.sendEmptyMessageDelayed(ReloadHandler.RELOAD, 5000);
					}
				}
			};
		}catch(Exception e){
			Log.e(LOGTAG, "Error while initializing PortalView. " + e.getMessage());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This is null when initialise failed or clear ran, and nothing is registered then.
		if(mLocalBroadcastReceiver != null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction());

			// Registered on every attach and unregistered on every detach, so the pairs stay
			// balanced across re-attachments.
			LocalBroadcastManager
			.getInstance(this.getContext())
			.registerReceiver(mLocalBroadcastReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregister the broadcast receiver
		LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(
				mLocalBroadcastReceiver);
	}
	
	/**
	 * Loads the URL right away when a web view exists. After clear the web view is null, so the
	 * URL is only stored.
	 */
	public void setPortalUrl(String aPortalUrl){
		// Set the url 
		mPortalUrl = aPortalUrl;
		// If the web view exists, also load that url
		if(mShellAppWebView != null){
			mShellAppWebView.loadUrl(mPortalUrl);
		}
	}

	public String getPortalUrl(){
		return mPortalUrl;
	}

	/**
	 * Handles the back button: closes the topmost popup if there is one,
	 * otherwise lets the web view go back if that is enabled.
	 */
	public boolean onBackPressed(){
		boolean handled = false;
		// After clear the popup group is null, so back is reported as not handled.
		if(mPopupViewGroup != null ){
			if(mPopupViewGroup.getChildCount() > 0
					&& (mShellAppWebView != null)){
				// The topmost popup is the last child. With three popups, the one at index 2 is
				// told it is closing through onCallback with an empty string and is then removed,
				// leaving two.
				mShellAppWebView
				.onCallback(((ShellAppWebView)mPopupViewGroup.getChildAt(mPopupViewGroup.getChildCount()-1))
						.getViewUId(), "");
				mPopupViewGroup.removeViewAt(mPopupViewGroup.getChildCount()-1);
				handled = true;
			}else if(mShouldWebViewHandleBack){
				handled = mShellAppWebView.webviewGoBack();
			}
		}else{
			handled = false;
		}
		
		return handled;
	}

	public void setWebViewShouldHandleBack(boolean webShouldHandleBack) {
		mShouldWebViewHandleBack = webShouldHandleBack;
		
	}

		/**
		 * Clears the web view's state, then loads the stored portal URL again from the start.
		 */
		protected void reset() {
			if (mShellAppWebView != null) {
				//Remove any old cookies, cache etc
				mShellAppWebView.reset();
					mShellAppWebView.loadUrl(mPortalUrl);
			}
		}

	/**
	 * Runs in this order: clear web state, stop the reload path, detach the child groups from the
	 * web view, then detach and destroy the web view. initialise is not run again, so this
	 * instance cannot show the portal afterwards.
	 */
	protected void clear() {
		try {
			if (mShellAppWebView != null) {
				//Remove any old cache, history etc
				mShellAppWebView.clearCache(true);
				mShellAppWebView.clearHistory();
				mShellAppWebView.clearBridge();
				// The reload receiver goes with the handler, here and on any later attach.
				LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(mLocalBroadcastReceiver);
				mLocalBroadcastReceiver = null;
				if (mHandler != null) {
					// Drops any pending RELOAD message so none fires after the web view is
					// destroyed.
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}
				if (mMediaViewGroup != null) {
					if (mMediaViewGroup.getParent() != null ) {
						((ViewGroup) mMediaViewGroup.getParent()).removeView(mMediaViewGroup);
					}
					mMediaViewGroup = null;
				}
				if (mPopupViewGroup != null) {
					if (mPopupViewGroup.getParent() != null ) {
						((ViewGroup) mPopupViewGroup.getParent()).removeView(mPopupViewGroup);
					}
					mPopupViewGroup = null;
				}
				if (mShellAppWebView != null) {
					if (mShellAppWebView.getParent() != null) {
						((ViewGroup)mShellAppWebView.getParent()).removeView(mShellAppWebView);
					}
					// Now destroy the web view itself
					mShellAppWebView.destroy();
				}
				// From here on, each method that checks mShellAppWebView for null does nothing;
				// getPortalUrl still returns the stored URL.
				mShellAppWebView = null;
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Error While clearing webview."
					+ e.getMessage());
		}
	}
	
	public void destroy() {	
	}
	
	public void stop() {
		if (mShellAppWebView != null) {
			mShellAppWebView.stopLoading();
		}
	}

	public void checkOrientation() {
		if (mShellAppWebView != null) {
			mShellAppWebView.checkOrientation();
		}
	}

	protected void setWaitForPortalACK(boolean waitForACK) {
		if (mShellAppWebView != null) {
			mShellAppWebView.setWaitForPortalACK(waitForACK);
		}
	}
	
	public void setVideoFullScreenMode(VideoFullScreenOrientationMode videoFullScreenMode) {
		if (mShellAppWebView != null) {
			Log.v(LOGTAG,"setVideoPlaybackOrientationMode..."+ videoFullScreenMode);
			mShellAppWebView.setVideoFullScreenMode(videoFullScreenMode);
		}
		
	}

	/**
	 * Reloads only while the web view is shown; an error that arrives while the portal is hidden
	 * is dropped, and no further retry is scheduled.
	 */
	private class ReloadHandler extends Handler {
		public static final int RELOAD = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RELOAD: {
				Log.i(LOGTAG, "Attempting to reload the portal...");
				if(mShellAppWebView != null){
					// Clears the cache, resets the web view and reloads the current page.
					if(mShellAppWebView.isShown()){
						mShellAppWebView.clearCache(true);						
						mShellAppWebView.reset();
						mShellAppWebView.reload();
					}
				}
			}
			break;

			default:
				Log.w(LOGTAG, "Warning received unrecognised message, " + msg.what);
				break;
			}

		}
	}
}
