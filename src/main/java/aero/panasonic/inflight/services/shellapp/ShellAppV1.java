/*
 * A retained fragment that owns the portal and splash views and attaches them to a container view
 * in the host activity. Settings such as the URL, splash resources, back handling, ACK waiting and
 * video mode are kept in fields and forwarded to the views whenever they exist.
 * addShellViewToParent applies them all again on each load, so setters called before load still
 * take effect. The static self reference lets PortalView reach the activity through
 * getParentActivity. onCreateView repeats load with the saved parent view, and onDestroy clears
 * the portal unless the activity is only changing configuration.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Fragment hosting the portal web view and its splash screen.
 * 
 */

public class ShellAppV1 extends Fragment {
	private static final String TAG = ShellAppV1.class.getSimpleName();
	/**
	 * The last instance whose onCreate ran; getParentActivity dereferences it.
	 */
	private static ShellAppV1 self;
	private static int counter = 0;

	private PortalView mPortalView;
	private LoadingView mSplashView;
	private View mParentView;
	private RelativeLayout rlParent;
	private String mPortalUrl;
	/**
	 * -1 means no container id has been chosen yet; only the first load with a real id sets it.
	 */
	private int mParentContainer=-1;
    protected String SERVICE_INSTANCE_ID = "shell_app_container";
    private boolean mWebViewShouldWaitForACK;
    private VideoFullScreenOrientationMode mVideoPlaybackMode; 
	private int mLoadingResId;
	private int mErrorResId;
	private int mSpinnerResId;
	private boolean mWebViewShouldHandleBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "OnCreate in ShellAppV1");
		self= this;
		// Keeps the fragment, and so mPortalView and the other fields, across configuration
		// changes such as rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mParentView is set only by load, so this re-attaches views only for a fragment that has
		// been loaded before, such as one recreated after rotation.
		if(mParentView!=null){
			Log.i(TAG, "OnCreateView in ShellAppV1");
			load(mPortalUrl,mParentView);
		}
		// Returning null gives the fragment no view of its own; load adds the layout straight into
		// the activity's container.
		return null;
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "OnResume in ShellAppV1");
		if (mPortalView != null) {
			mPortalView.checkOrientation();
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if(getParentActivity()!=null){
				if(mPortalView!=null){
					//Make sure the activity isn't finishing but being rotated.
					if(!mPortalView.onBackPressed()){
						Log.v(TAG, "Removeing ShellAppV1 fragment.");
						mPortalView.clear();
					}else{
						// After a handled back press, the portal is cleared only when the activity
						// is not being recreated for a configuration change.
						if(!getParentActivity().isChangingConfigurations()){
							Log.v(TAG, "Removeing ShellAppV1 fragment.");
							mPortalView.clear();
						}
					}
					mPortalView = null;
				}
				mSplashView = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in OnDestroy(): " + e.getMessage());
		}
	}
	
	/**
	 * Each splash setter stores the value for later loads and passes it on at once if the splash
	 * view exists.
	 */
	public void setLoadingScreen(int resId){
		mLoadingResId=resId;
		if(mSplashView!=null){
			mSplashView.setLoadingResId(resId);
		}
		
	}
	
	public void setErrorScreen(int resId){
		if(mSplashView!=null){
			mSplashView.setErrorResId(resId);
		}
		mErrorResId=resId;
	}
	
	public void setSplashSpinnerResId(int resId){
		if(mSplashView!=null){
			mSplashView.setSplashSpinnerResId(resId);
		}
		mSpinnerResId=resId;
	}
	
	/**
	 * Loads the portal and attaches the portal and splash views to the
	 * given parent view.
	 */
	public void load(String aPortalUrl, View parentView) {
		try{
			mPortalUrl=aPortalUrl;
			mParentView=parentView;
			// The id is taken once. If the first load gets a view with id 5 and a later one gets
			// id 7, lookups still use 5. A parent with no id (-1) leaves the sentinel in place.
			if(mParentContainer <= -1){
				Log.v(TAG, "Getting parent container "+mParentContainer);
				mParentContainer=parentView.getId();
			}
            Log.v(TAG, "Getting parent container "+mParentContainer);
			// The container is looked up by id in the current activity, not taken from parentView.
			// This way a recreated activity's view with the same id is found after rotation.
			View container = getParentActivity().findViewById(mParentContainer);
			if (container != null) {
				// Create the container layout with the portal and splash views
				addShellViewToParent();
				Log.v(TAG, "Adding PortalView to Parent View");
				//Remove old views
				if(rlParent.getParent() !=null ){
					((ViewGroup)rlParent.getParent()).removeView(rlParent);
				}
				
				// Add the container to the parent view
				((ViewGroup)container).addView(rlParent);
			}
		}catch(Exception e){
			Log.e(TAG, "Error while loading portal. "+e.getMessage());
		}
	}
	
	public void clear(){
		if(mPortalView!=null){
			mPortalView.clear();
		}	
	}

	/**
	 * show and hide require a prior load; before it mPortalView is null.
	 */
	public void show(){
		mPortalView.setVisibility(View.VISIBLE);
	}

	public void hide(){
		mPortalView.setVisibility(View.GONE);
	}

	/**
	 * The web view is reset and the URL is loaded again through setPortalUrl; then load rebuilds
	 * the wrapper layout and re-attaches it.
	 */
	public void reload() {
		if (mPortalView != null) {
			mPortalView.reset();
		}
		setPortalUrl(mPortalUrl);
		load(mPortalUrl, mParentView);
	}
	
	/**
	 * Passes the back button to the portal view; returns whether it was
	 * handled.
	 */
	public boolean onBackPressed(){
		Log.v(TAG,"onBackPressed ShellAppV1");
		// Requires a prior load, since mPortalView is dereferenced without a null check.
		return mPortalView.onBackPressed();
	}

	public void setWebViewShouldHandleBack(boolean webShouldHandleBack) {
		mWebViewShouldHandleBack=webShouldHandleBack;
		if(mPortalView!=null){
			mPortalView.setWebViewShouldHandleBack(webShouldHandleBack);
		}
		
	}

	public void setWaitForPortalACK(boolean waitForACK) {
		mWebViewShouldWaitForACK=waitForACK;
		if (mPortalView!=null) {
			mPortalView.setWaitForPortalACK(waitForACK);
		}
		
	}
	
	public void setVideoFullScreenMode(VideoFullScreenOrientationMode orientationMode) {
		mVideoPlaybackMode=orientationMode;
		if (mPortalView!=null) {
			mPortalView.setVideoFullScreenMode(mVideoPlaybackMode);
		}
		
	}

	private void addShellViewToParent() {
		//Create the container layout (added to the parent by the caller)
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// A new wrapper layout is built on every call; the portal and splash views are reused and
		// moved into it.
		rlParent = new RelativeLayout(getParentActivity());
		rlParent.setLayoutParams(params);
		
		if(mPortalView==null){
			Log.v(TAG, "PORTAL VIEW: Creating a portal View");
			mPortalView=new PortalView(getParentActivity());
			mPortalView.setId(99994);
		}
		if(mPortalView != null){
			Log.v(TAG, "attaching PortalView");
			// Moved out of the previous wrapper, because a View can have only one parent.
			if(mPortalView.getParent() != null) {
				((ViewGroup)mPortalView.getParent()).removeView(mPortalView);
			}
			rlParent.addView(mPortalView);
		}
		
		if(mSplashView == null){
			Log.v(TAG, "SPLASH VIEW: Creating a splash View");
			// Created with the application context, unlike the portal view, which uses the
			// activity.
			mSplashView= new LoadingView(getParentActivity().getApplicationContext());
			mSplashView.setId(99993);
			Log.v(TAG, "SPLASH VIEW: Id: 99993");
			Log.v(TAG, "SPLASH VIEW: splashView: "+mSplashView);
		}
		else {
			// A reused splash view is reinitialised, so it starts from its loading state on each
			// load.
			mSplashView.clearReferences();
			mSplashView.initialise();
		}
		
		// Resource ids that were never set are passed as 0, the default int value.
		mSplashView.setLoadingResId(mLoadingResId);
		mSplashView.setErrorResId(mErrorResId);
		mSplashView.setSplashSpinnerResId(mSpinnerResId);
		
		if(mSplashView != null){
			if (mSplashView.getParent() != null ) {
				Log.v(TAG, "SPLASH VIEW: Removing view: ");
				((ViewGroup)mSplashView.getParent()).removeView(mSplashView);
			}
			Log.v(TAG, "SPLASH VIEW: Adding view: ");
			rlParent.addView(mSplashView);
			mSplashView.setWaitForPortalACK(mWebViewShouldWaitForACK);
		}
		
		if(mPortalView != null){
			// The URL is applied only when the portal view has none. After load("a"), a later
			// load("b") keeps "a" loaded, while reload and setPortalUrl do change it.
			if (mPortalView.getPortalUrl() == null ){
				mPortalView.setPortalUrl(mPortalUrl);
			}
			mPortalView.setWebViewShouldHandleBack(mWebViewShouldHandleBack);
			Log.i(TAG,"Portal ACK.."+ mWebViewShouldWaitForACK);
			mPortalView.setWaitForPortalACK(mWebViewShouldWaitForACK);
			mPortalView.setVideoFullScreenMode(mVideoPlaybackMode);
		}
		
	}
	
	protected void setPortalUrl(String aPortalUrl){
		// Set the url 
		mPortalUrl=aPortalUrl;
		if(mPortalView!=null){
			mPortalView.setPortalUrl(aPortalUrl);
		}
	}

	protected String getPortalUrl(){
		return mPortalView != null ? mPortalView.getPortalUrl():null;
	}

	/**
	 * Throws when no instance has run onCreate yet, and returns null when the fragment is not
	 * attached to an activity.
	 */
	protected static Activity getParentActivity() {
		return self.getActivity();
	}

	protected void reset() {
		mPortalView.reset();
		
	}
}
