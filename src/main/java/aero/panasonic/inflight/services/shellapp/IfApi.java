/*
 * Opens and closes popup web views inside a parent view group on behalf of JavaScript, and reports
 * which inflight events are supported. Methods marked for JavaScript run off the UI thread, so
 * view work is posted to the parent view. As a result openPopup returns before the popup exists,
 * and closePopup closes the popup at once but removes it later. Each popup fills the parent minus
 * margins derived from its position.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

@SuppressWarnings("nls")
class IfApi implements IIfApi {
	
	private static final String TAG = IfApi.class.getSimpleName();
	private ViewGroup mParentView;
	private Context mContext;
	
	public IfApi(ViewGroup aPopupViewGroup, Context context) {
		mParentView = aPopupViewGroup;
		mContext = context;
	}
	
	@JavascriptInterface
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#hasEventSupport(java.lang.String)
	 */
	@Override
	public boolean hasEventSupport(String eventName) {
		// Matches three names while ignoring case; a null name throws.
		return (eventName.equalsIgnoreCase("inflight.app.pa_state")
				|| eventName.equalsIgnoreCase("inflight.app.network_connection")
				|| eventName.equalsIgnoreCase("inflight.app.decompression"));
	}

	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#openPopup(java.lang.String, int, int, int, int, java.lang.String, aero.panasonic.inflight.services.shellapp.ShellAppWebView)
	 */
	@Override
	public String openPopup(final String url, final int width, final int height, final int xPos, final int yPos, final String UID, final ShellAppWebView parent) {
		Log.v(TAG, "Open Popup called " + url);
		// Creating and attaching the popup run later on the UI thread, so the string returned
		// below says only that the request was queued.
		mParentView.post(new Runnable() {
			@Override
			public void run() {
				ShellAppWebView popupWebView = new ShellAppWebView(mContext);
				popupWebView.getSettings().setJavaScriptEnabled(true);
				popupWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView webView, String url) {
						super.onPageFinished(webView, url);
						Log.v(TAG, "Finished loading page: " + url);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						// Loading the link in this view and returning true keeps every navigation
						// inside the popup.
						webView.loadUrl(url);
						return true;
					}
				});
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				int convertedX = Utils.convertSizeToDeviceDependent(xPos, ShellAppV1.getParentActivity());
				int convertedY = Utils.convertSizeToDeviceDependent(yPos, ShellAppV1.getParentActivity());
				// The popup's size comes from these margins on a full-size layout. The converted x
				// is taken off both left and right, and y off both top and bottom, so a position
				// of 0,0 fills the parent.
				layoutParams.setMargins(convertedX, convertedY, convertedX, convertedY);
				// The id is 109950 plus the number of children already present, e.g. 109952 when
				// two are attached.
				popupWebView.setId(109950 + mParentView.getChildCount());
				popupWebView.setLayoutParams(layoutParams);
				mParentView.addView(popupWebView);
				Log.i(TAG, "Loading URL: " + url);
				popupWebView.loadUrl(url);
				popupWebView.setUIdandParent(UID, parent);
			}
		});
		return "Open popup called";
	}

	@JavascriptInterface
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#openPopup(java.lang.String, int, int, java.lang.String, aero.panasonic.inflight.services.shellapp.ShellAppWebView)
	 */
	@Override
	public String openPopup(String url, int width, int height, String UID, ShellAppWebView parent) {
		return openPopup(url, width, height, 0, 0, UID, parent);
	}

	@JavascriptInterface
	@Override
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#openPopup(java.lang.String, java.lang.String, aero.panasonic.inflight.services.shellapp.ShellAppWebView)
	 */
	public String openPopup(String url, String UID, ShellAppWebView parent) {
		// With position 0,0, this popup covers the whole parent.
		return openPopup(url, 200, 200, 0, 0, UID, parent);
	}
	
	@JavascriptInterface
	@Override
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#closePopup(aero.panasonic.inflight.services.shellapp.ShellAppWebView)
	 */
	public void closePopup(final ShellAppWebView popupToClose) {
		// close runs on the calling thread; removal and blanking follow on the UI thread.
		popupToClose.close(); 
		mParentView.post(new Runnable() {
			
			@Override
			public void run() {
				mParentView.removeView(popupToClose);
				// After removal, the page is replaced by a blank one and its history is dropped.
				popupToClose.loadUrl("about:blank");
				popupToClose.clearHistory();
			}
		});
	}

	@Override
	/* (non-Javadoc)
	 * @see aero.panasonic.inflight.services.shellapp.IIfApi#reset()
	 */
	public void reset() {
		// This is not posted, unlike the other view changes here, and it removes every child of
		// the parent, not only popups.
		mParentView.removeAllViews();
	}
}
