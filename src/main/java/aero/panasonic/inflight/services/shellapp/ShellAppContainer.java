package aero.panasonic.inflight.services.shellapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Shell Application Container for the Inflight webview and Splash view.
 *
 */

@SuppressLint("ValidFragment")
class ShellAppContainer extends Fragment {

	/** Tag used by the logger. */
	private static final String TAG = ShellAppContainer.class.getSimpleName();

	private PortalView mPortalView;
	private LoadingView mSplashView;
	private View mParentView;
	private RelativeLayout rlParent;
	private int mParentContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes (like orientation)
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Create Layouts.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParent = new RelativeLayout(getActivity());
		rlParent.setLayoutParams(params);
		// Because the fragment is retained, the portal and splash views survive recreation and are
		// reused rather than rebuilt.
		if(mPortalView == null){
			mPortalView = new PortalView(getActivity());
			mPortalView.setId(99994);
		}
		if(mSplashView == null){
			mSplashView = new LoadingView(getActivity());
			mSplashView.setId(99993);
		}
		rlParent.addView(mPortalView);
		rlParent.addView(mSplashView);
		// The layout is added straight into the activity's container view, the one the fragment
		// was added to. Returning null leaves the fragment without a view of its own.
		mParentContainer = getId();
		mParentView = getActivity().findViewById(mParentContainer);
		if( mParentView!=null){
			((ViewGroup)mParentView).addView(rlParent);
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rlParent!=null){
			// This detaches the retained views, so the next onCreateView can add them to a new
			// container without addView throwing.
			rlParent.removeAllViewsInLayout();
		}
	}
	public void setPortalUrl(String aPortalUrl){
		// Set the url 
		if(mPortalView!=null){
			mPortalView.setPortalUrl(aPortalUrl);
		}
	}

	public String getPortalUrl(){
		return mPortalView != null ? mPortalView.getPortalUrl():null;
	}

	public void setWebViewShouldHandleBack(boolean webShouldHandleBack) {
		// mPortalView exists only after onCreateView; before that this and reset throw.
		mPortalView.setWebViewShouldHandleBack(webShouldHandleBack);
	}

	public void reset() {
		mPortalView.reset();
	}
}
