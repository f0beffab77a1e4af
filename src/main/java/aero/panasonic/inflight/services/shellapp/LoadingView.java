/*
 * Full-screen overlay that covers the shell-app web view while the portal loads, stacking a
 * spinner, a splash image and an error image as children. The constructors build the children
 * hidden and create a local broadcast receiver, registered only while the view is attached to a
 * window. Portal events from that receiver and the resource setters both read and update two
 * flags, isSplashShown and isErrorShown, so whichever arrives second still shows the right image.
 * The overlay stays GONE until a setter receives a non-zero resource id. With
 * setWaitForPortalACK(true), only a portal notification, not loading-complete, hides the images.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Splash screen designed to show resources on top of the {@link ShellAppWebView} and
 * hide any underlying view. This view listens to local shell app broadcasts
 * notifying it of when the portal is loading and finished.
 */
class LoadingView extends RelativeLayout {

    /**
     * Resource ids for the splash, error and spinner images; 0 means not set, and every setter
     * ignores 0.
     */
    private int mLoadingResId;
    private int mLoadingErrorResId;
    private int mSpinnerResId = 0;
    private ImageView mSplashBackground;
    private ImageView mErrorBackground;
    private ImageView mSpinnerImg;
    /**
     * When true, PORTAL_LOADING_COMPLETE leaves the images up and only PORTAL_NOTIFICATION hides
     * them.
     */
    private boolean mWaitForACK;
    private BroadcastReceiver mLocalBroadcastReceiver;
    /**
     * True between a loading-started or error event and the next completion or notification; the
     * setters only show images while it is set.
     */
    private boolean isSplashShown = false;
    /**
     * Separates the error state from the normal loading state while isSplashShown is true.
     */
    private boolean isErrorShown = false;
    private Context mContext;
    /**
     * Portal URL from the last PORTAL_LOADING_COMPLETE, sent again when a notification ends the
     * wait.
     */
    private String mUrl;
    private String  TAG = LoadingView.class.getSimpleName();
    /**
     * Notification message whose value is recorded as the portal version.
     */
    private final String MSG_VERSION = "ifapi.portal.version";
    /** Constructor */
    public LoadingView(Context context) {
        super(context);
        this.mContext = context;
        // initialise must come first, because the receiver and the setters all use the child image
        // views it creates.
        initialise();
        createPortalEventReceiver();
    }

    /** Constructor */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialise();
        createPortalEventReceiver();
    }

    /** Constructor */
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initialise();
        createPortalEventReceiver();
    }

    /**
     * Initialise anything to be used within this view
     */
    protected void initialise() {
        try{
            LayoutParams imageLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            /** Create the splashScreen Image Background */
            mSplashBackground = new ImageView(mContext);
            mSplashBackground.setScaleType(ImageView.ScaleType.FIT_XY);

            // The resource ids are still 0 during construction, so these branches only apply if
            // initialise runs again after a setter.
            if(mLoadingResId != 0){
                mSplashBackground.setImageResource(mLoadingResId);
                mSplashBackground.setVisibility(View.VISIBLE);
            }
            mSplashBackground.setLayoutParams(imageLayoutParams);

            /** Create the spinner image */
            mSpinnerImg = new ImageView(mContext);
            mSpinnerImg.setScaleType(ImageView.ScaleType.FIT_XY);
            mSpinnerImg.setVisibility(View.GONE);

            if(mSpinnerResId != 0){
                mSpinnerImg.setVisibility(View.VISIBLE);
                mSpinnerImg.setImageResource(mSpinnerResId);
            }
            mSpinnerImg.setLayoutParams(imageLayoutParams);

            /** Create the error Image Background */
            mErrorBackground = new ImageView(mContext);
            mErrorBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            mErrorBackground.setVisibility(View.GONE);

            mErrorBackground.setLayoutParams(imageLayoutParams);
            // Children added later draw on top, so the error image lies over the splash image,
            // which lies over the spinner; all three fill the view.
            addView(mSpinnerImg);
            addView(mSplashBackground);
            addView(mErrorBackground);

            // By default this view is GONE. Bringing into view when needed
            setVisibility(View.GONE);
        } catch(Exception e){
            Log.e(TAG, "Error while initializing LoadingView. "+e.getMessage());
        }
    }

    /**
     * Creates the local broadcast receiver.
     * This will listen to the {@link InFlightIntentActions#ACTION_SHELLAPP_EVENT}
     * broadcast and check the event name against the {@link ShellAppV1Events}.
     */
    private void createPortalEventReceiver() {
        // Only builds the receiver; onAttachedToWindow registers it for ACTION_SHELLAPP_EVENT.
        mLocalBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context aContext, Intent aResultIntent) {

                /** Get the event name */
                String eventName = aResultIntent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
                Log.i(TAG, "Portal recieved.."+eventName+" isSplashHidden "+isSplashShown);
                if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_COMPLETE
                        .toString())) {

                    /**
                     * Hides the splash screen once the portal has loaded, unless
                     * the view waits for the ACK from the portal.
                     */
                    mUrl = aResultIntent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName())
                            .getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName());
                    // The URL above is saved even while waiting for the ACK, so the later
                    // notification can announce completion with it. Without the wait, all three
                    // images are hidden, but isErrorShown and the overlay's own visibility stay
                    // unchanged.
                    if(!mWaitForACK){
                        isSplashShown = false;
                        mSplashBackground.setVisibility(View.GONE);
                        mSpinnerImg.setVisibility(View.GONE);
                        mErrorBackground.setVisibility(View.GONE);
                    }
                } else if(eventName.equals(ShellAppV1Events.PORTAL_LOADING_STARTED
                        .toString())){
                    // A new load clears any earlier error and shows only the images whose
                    // resources are already set. Images set later still appear through the
                    // setters, because isSplashShown is now true.
                    isErrorShown = false;
                    isSplashShown = true;
                    mErrorBackground.setVisibility(View.GONE);
                    if(mLoadingResId!=0){
                        mSplashBackground.setVisibility(View.VISIBLE);
                        mSplashBackground.setImageResource(mLoadingResId);
                    }else {
                        mSplashBackground.setVisibility(View.GONE);
                    }

                    if(mSpinnerResId != 0){
                        mSpinnerImg.setVisibility(View.VISIBLE);
                        mSpinnerImg.setImageResource(mSpinnerResId);
                    }else {
                        mSpinnerImg.setVisibility(View.GONE);
                    }
                }
                else if(eventName.equals(ShellAppV1Events.PORTAL_LOADING_ERROR
                        .toString())){
                    // The error image appears only if an error resource is set. Splash and spinner
                    // are hidden either way, so with no error resource nothing is shown.
                    isErrorShown = true;
                    isSplashShown = true;
                    if(mLoadingErrorResId != 0){
                        mErrorBackground.setVisibility(View.VISIBLE);
                        mErrorBackground.setImageResource(mLoadingErrorResId);
                    }
                    mSplashBackground.setVisibility(View.GONE);
                    mSpinnerImg.setVisibility(View.GONE);
                }
                else if(eventName.equals(ShellAppV1Events.PORTAL_NOTIFICATION
                        .toString())){
                    Log.i(TAG, "Portal notification recieved..");

                    /** Get the events data */
                    Bundle data = aResultIntent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                    // Missing keys fall back to "n/a", so the version check below does not match
                    // them.
                    String message = data.getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE.getKeyName(), "n/a");
                    String value = data.getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE.getKeyName(), "n/a");
                    // Only the version message is recorded, but every notification, whatever its
                    // message, ends loading below.
                    if(message.equals(MSG_VERSION)){
                        Log.i(TAG, "Recieved : "+message+"value: "+value);
                        Log.setPortalVersion(value);
                    }

                    // Announces loading complete with the URL from the earlier completion event;
                    // mUrl is null if no completion event arrived first.
                    Bundle bundle = new Bundle();
                    bundle.putString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName(), mUrl);
                    ShellAppBroadcast.sendShellAppEventUpdate(ShellAppV1Events.PORTAL_LOADING_COMPLETE.name(), bundle, getContext());

                    isSplashShown = false;
                    isErrorShown = false;
                    mSplashBackground.setVisibility(View.GONE);
                    mSpinnerImg.setVisibility(View.GONE);
                    mErrorBackground.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events broadcast while the view is detached are missed, and the state flags are not
        // refreshed when it attaches again.
        if (mLocalBroadcastReceiver != null) {
            // Registered on every attach and unregistered on every detach.
            LocalBroadcastManager.getInstance(this.getContext())
                    .registerReceiver(
                            mLocalBroadcastReceiver,
                            new IntentFilter(InFlightIntentActions.ACTION_SHELLAPP_EVENT
                                    .getIntentAction()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow.
        if (mLocalBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext())
                    .unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    /**
     * Used to remove listeners and access to resources on memory.
     */
    protected void clearReferences() {
        try{
            // Unregisters here too, so the receiver stops even if the view is never detached.
            if (mLocalBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this.getContext())
                        .unregisterReceiver(mLocalBroadcastReceiver);
            }

            /** Removes the SplashScreen */
            if (mSplashBackground != null && mSplashBackground.getParent() != null) {
                ((ViewGroup) mSplashBackground.getParent()).removeView(mSplashBackground);
            }

            /** Removes the error image */
            if (mErrorBackground != null && mErrorBackground.getParent() != null) {
                ((ViewGroup) mErrorBackground.getParent()).removeView(mErrorBackground);
            }

            /** Removes the Spinner View */
            if (mSpinnerImg != null && mSpinnerImg.getParent() != null) {
                ((ViewGroup) mSpinnerImg.getParent()).removeView(mSpinnerImg);
            }
            // After these are nulled, the setters and the receiver must not run again, since they
            // use the image views without null checks.
            mSplashBackground = null;
            mErrorBackground = null;
            mSpinnerImg = null;
        } catch(Exception e){
            Log.e(TAG, "Error while clearing LoadingView. "+e.getMessage());
        }
    }

    /**
     * Sets the splash screen image resource.
     * @param aLoadingResId
     */
    protected void setLoadingResId(int aLoadingResId) {
        Log.i("setLoadingResId: ",""+aLoadingResId);
        // A zero id is ignored entirely, leaving the overlay unchanged.
        if(aLoadingResId != 0){
            // Any non-zero resource makes the overlay container visible; which child shows depends
            // on the state flags.
            this.setVisibility(View.VISIBLE);
            this.mLoadingResId = aLoadingResId;
            mErrorBackground.setVisibility(View.GONE);
            // Example: an error event before this call leaves both flags true, so the splash image
            // is loaded but stays hidden while the error image is shown.
            if(isSplashShown){
                mSplashBackground.setImageResource(mLoadingResId);
                mSplashBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                if(!isErrorShown){
                    mSplashBackground.setVisibility(View.VISIBLE);
                    mErrorBackground.setVisibility(View.GONE);
                }else {
                    mSplashBackground.setVisibility(View.GONE);
                    mErrorBackground.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside a loading cycle the id is only stored; the next PORTAL_LOADING_STARTED
                // applies it.
                mSplashBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the Error screen image resource.
     * @param aResId
     */
    protected void setErrorResId(int aResId) {
        Log.i("setErrorResId: ",""+aResId);
        if(aResId != 0){
            this.setVisibility(View.VISIBLE);
            this.mLoadingErrorResId = aResId;
            mErrorBackground.setVisibility(View.GONE);
            if(isSplashShown){
                mErrorBackground.setImageResource(mLoadingErrorResId);
                mErrorBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                // In the normal loading state this branch also shows the splash and spinner again,
                // even if their images were never set.
                if(isErrorShown){
                    mErrorBackground.setVisibility(View.VISIBLE);
                    mSplashBackground.setVisibility(View.GONE);
                    mSpinnerImg.setVisibility(View.GONE);
                } else {
                    mErrorBackground.setVisibility(View.GONE);
                    mSplashBackground.setVisibility(View.VISIBLE);
                    mSpinnerImg.setVisibility(View.VISIBLE);
                }

            } else {
                // Stored for the next PORTAL_LOADING_ERROR event.
                mErrorBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the spinner resource.
     * @param aSpinnerResId
     */
    protected void setSplashSpinnerResId(int aSpinnerResId) {

        if(aSpinnerResId != 0){
            this.setVisibility(View.VISIBLE);
            this.mSpinnerResId = aSpinnerResId;
            mErrorBackground.setVisibility(View.GONE);
            // In the error state the spinner id is stored but not applied; the next
            // PORTAL_LOADING_STARTED sets it.
            if(isSplashShown){
                mSpinnerImg.setScaleType(ImageView.ScaleType.FIT_XY);
                if(!isErrorShown){
                    mErrorBackground.setVisibility(View.GONE);
                    mSpinnerImg.setImageResource(mSpinnerResId);
                    mSpinnerImg.setVisibility(View.VISIBLE);
                } else{
                    mErrorBackground.setVisibility(View.VISIBLE);
                    mSpinnerImg.setVisibility(View.GONE);
                }
            } else {
                mSpinnerImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set to Wait for the ACK from the InFlight Portal.
     * @param webViewShouldWaitForACK
     */
    protected void setWaitForPortalACK(boolean webViewShouldWaitForACK) {
        // Read only when PORTAL_LOADING_COMPLETE arrives, so it must be set before then to delay
        // hiding.
        mWaitForACK = webViewShouldWaitForACK;
    }
}
