/*
 * Hosts the in-flight entertainment portal inside this screen through the ShellAppV1 service.
 * onCreate asks InFlight to start the service with this activity as the callback.
 * InFlightInitServiceComplete then receives the service, sets locale-dependent loading and error
 * images, and loads the portal URL into the fragment container. A veil covers the screen for 3.5
 * seconds and fades out once per opening intent, tracked by the static hasShownSplash flag. Portal
 * events arrive as local broadcasts, received only between onResume and onPause, and an exit event
 * closes the activity.
 */
package com.QuareZa.Activities;

import aero.panasonic.inflight.services.mediaplayer.IInFlightCallback;
import aero.panasonic.inflight.services.mediaplayer.InFlight;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.shellapp.ShellAppV1;
import aero.panasonic.inflight.services.shellapp.ShellAppV1Events;
import aero.panasonic.inflight.services.shellapp.VideoFullScreenOrientationMode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.QuareZa.R;

import java.util.Locale;

public class RougeIFEActivity extends Activity implements IInFlightCallback{

    private static final String TAG = RougeIFEActivity.class.getSimpleName();
    /**
     * Service name passed to initService and matched again when initialization completes.
     */
    private String SHELL_APP_SERVICE = "ShellAppV1";
    private InFlight mInflight;
    private ShellAppV1 mShellAppV1;
    /**
     * Fragment id handed to initService; it is saved and restored with the instance state.
     */
    private String mFragmentID = "shell_fragment";
    private String mUrl = null;
    /**
     * Static, so it outlives recreation of the activity within the process; createOpeningIntent
     * resets it, so each fresh launch shows the splash once.
     */
    static Boolean hasShownSplash = false;
    private BroadcastReceiver mLocalBroadcastReceiver;
    public static Intent createOpeningIntent(Context context) {
        hasShownSplash = false;
        Intent intent = new Intent(context, RougeIFEActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rouge_ife);

        Log.w(TAG, "onCreate, mShellAppV1 = " + mShellAppV1 + ", " + mFragmentID);
        mInflight = new InFlight();
        mInflight.initService(this, SHELL_APP_SERVICE, mFragmentID, this);
        mUrl = "http://www.inflightplayer.example/";
        // On first display the veil fades after 3500 ms; when the flag is already set, the veil is
        // removed at once.
        if(!hasShownSplash){
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    RougeIFEActivity.this.fadeOutAndHideImage();
                }
            };
            handler.postDelayed(runnable, 3500);
        }
        else{
            disableVeil();
        }

        mLocalBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The event name picks the branch; most events are only logged.
                String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());

                if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_STARTED.toString())) {
                    Log.d(TAG, "TestActivity received portal loading started");
                } else if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_COMPLETE.toString())) {
                    Log.d(TAG, "TestActivity received portal load complete");
                } else if (eventName.equals(ShellAppV1Events.PORTAL_LOADING_ERROR.toString())) {
                    Log.w(TAG, "TestActivity received portal error");
                } else if (eventName.equals(ShellAppV1Events.PORTAL_VERSION.toString())) {
                    Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
                    // Falls back to "n/a" when the event data carries no version.
                    String version = data.getString(InFlightIntentExtras.VERSION.getKeyName(), "n/a");
                    Log.d(TAG, "Received portal version: " + version);
                } else if (eventName.equals(ShellAppV1Events.PORTAL_EXIT.toString())) {
                    Log.d(TAG, "Received portal notification: exit");
                    // A portal exit event closes this screen.
                    RougeIFEActivity.this.finish();
                }
            }

        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so events sent while the activity is paused are
        // not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver,
                new IntentFilter(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the fragment id so onRestoreInstanceState can read it back after recreation.
        outState.putString("fragment_id", mFragmentID);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mFragmentID = savedInstanceState.getString("fragment_id");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the portal first; the activity finishes only when the service isn't ready
        // yet or the portal doesn't consume the press.
        if ((mShellAppV1 == null) || (!mShellAppV1.onBackPressed())) {
            finish();
        }
    }

    /**
     * Fades the veil from opaque to transparent over 500 ms, showing the content container when
     * the fade starts and hiding the veil when it ends. The flag is set right away, so later calls
     * remove the veil without animating.
     */
    private void fadeOutAndHideImage() {
        if(!hasShownSplash) {
            final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_loading_veil);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    frameLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    ((FrameLayout) RougeIFEActivity.this.findViewById(R.id.fl_fragment_container)).setVisibility(View.VISIBLE);
                }
            });
            frameLayout.startAnimation(fadeOut);
            hasShownSplash = true;
        }
        else{
            disableVeil();
        }
    }
    /**
     * Shows the content immediately, with no fade.
     */
    private void disableVeil(){
        ((FrameLayout) RougeIFEActivity.this.findViewById(R.id.fl_loading_veil)).setVisibility(View.GONE);
        ((FrameLayout) RougeIFEActivity.this.findViewById(R.id.fl_fragment_container)).setVisibility(View.VISIBLE);
    }
    @Override
    public void InFlightInitServiceComplete(java.lang.Object service, java.lang.String inflightService) {
        // Only the ShellAppV1 service name, compared ignoring case, is handled.
        if (inflightService.equalsIgnoreCase(SHELL_APP_SERVICE)) {
            mShellAppV1 = (ShellAppV1) service;
            // English gets the en images and every other language gets the fr images.
            if(Locale.getDefault().getLanguage().toLowerCase().compareTo("en") == 0) {
                mShellAppV1.setLoadingScreen(R.drawable.ife_en_loading);
                mShellAppV1.setErrorScreen(R.drawable.ife_en_error);
            } else {
                mShellAppV1.setLoadingScreen(R.drawable.ife_fr_loading);
                mShellAppV1.setErrorScreen(R.drawable.ife_fr_error);
            }
            // Lets the portal's web view handle back presses; see onBackPressed.
            mShellAppV1.setWebViewShouldHandleBack(true);
            mShellAppV1.setVideoFullScreenMode(VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE);
            mShellAppV1.load(mUrl, findViewById(R.id.fl_fragment_container));
        }
    }
}
