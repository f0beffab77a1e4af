package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.shellapp.ShellAppV1;
import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * InFlight: To communicate with different Inflight services, user of SDK need to
 * use only one instance of InFlight.
 *
 * InFlightVersion: 01.02.0.28
 */
public class InFlight extends Fragment {

    private static final String SDK_VERSION_NUMBER = "01.02.0.28";
    private static final String TAG = InFlight.class.getSimpleName();

    /**
     * This public, mutable flag only selects the version prefix used by getSDKVersion.
     */
    public static boolean IS_EMULATOR_VERSION = false;
    protected static final boolean USE_CERTIFICATE_PINNING = false;
    protected static final String FRAGMENT_INDEX = "fragmentID";

    /**
     * The lock is static, so initService calls from every InFlight instance run one at a time.
     */
    private static volatile Object objLock = new Object();

    // Handler used to execute code on the UI thread
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private android.app.FragmentManager mFragmentManager;
    private android.app.Activity mAppActivity;
    private int mContainerId;
    private MediaPlayerV1 mMediaPlayerV1;
    private SystemV1 mSystemV1;
    private ShellAppV1 mShellAppV1;
    private IInFlightCallback mCallbackListener = null;

    /**
     * The work runs on the caller's thread while holding objLock. The listener is called later on
     * the main thread, never from inside this call.
     */
    public void initService(android.app.Activity appActivity, String serviceName, String serviceInstanceId, IInFlightCallback listener) {
        serviceInit thread = new serviceInit(serviceName, serviceInstanceId, appActivity, listener);
        synchronized (objLock) {
            thread.initService();
        }
    }

    /**
     * Returns e.g. "SDK Version: P.01.02.0.28", or "SDK Version: EM.01.02.0.28" when
     * IS_EMULATOR_VERSION is set.
     */
    public static String getSDKVersion() {
        StringBuilder version = new StringBuilder(SDK_VERSION_NUMBER);

        if (IS_EMULATOR_VERSION) {
            version.insert(0, "EM.");
        } else {
            version.insert(0, "P.");
        }

        Log.d(TAG, "SDK Version: " + version.toString());
        return "SDK Version: " + version.toString();
    }

    /***
     * serviceInit : Runnable class for initializing the InFlight services.
     *
     */
    private class serviceInit implements Runnable {
        private final String mServiceName;
        private final String mServiceInstanceId;

        /**
         * This class is used to initialize the requested service.
         *
         * @param serviceName     : name of the service .
         * @param fragmentId      : id of the fragment where service has to be started.
         * @param appActivity     : Activity  that will host the fragment.
         * @param listener        : callback notified when initialization completes.
         */
        serviceInit(String serviceName, String fragmentId, android.app.Activity appActivity, IInFlightCallback listener) {
            mServiceName = serviceName;
            mServiceInstanceId = fragmentId;
            mAppActivity = appActivity;
            mCallbackListener = listener;
        }

        private void loadSDKLibs() {
            // Start loading SDK Libraries
            if (InflightLibLoader.isLoaded()) {
                Log.v(TAG, " do nothing ");
            } else {
                Log.v(TAG, " startPreload ");
                InflightLibLoader.Load(mAppActivity);
            }
        }

        /**
         * The response is posted to the main looper, so the callback always runs on the UI thread.
         * It is dropped if no listener is set.
         */
        private void sendResponse(final Object serviceObject,final String serviceName) {
            // The listener of this request, not of a later initService that runs before the post.
            final IInFlightCallback listener = mCallbackListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.InFlightInitServiceComplete(serviceObject, serviceName);
                    }
                }
            });
        }

        /**
         * A service name matching none of the branches produces no response at all.
         */
        private void initService() {

            Log.d(TAG, "ServiceName: " + mServiceName);
            if (mServiceName.contentEquals(InFlightServices.MEDIA_PLAYER_V1_SERVICE.getServiceName())) {
                //Initiate MediaPlayerV1 Service
                mFragmentManager = mAppActivity.getFragmentManager();

                loadSDKLibs();

                if (mFragmentManager == null) {
                    mFragmentManager = mAppActivity.getFragmentManager();
                }

                // A null or empty instance id answers with a null service object.
                if (mServiceInstanceId == null) {
                    Log.v(TAG, "Pass fragment ID to attach to MediaPlayerV1");
                    sendResponse(null,mServiceName);
                    return;
                } else if (mServiceInstanceId.isEmpty()) {
                    sendResponse(null,mServiceName);
                    return;
                }

                // An existing fragment with this tag is reused, so repeated init with the same id
                // returns the same instance. If the tag belongs to another fragment type, the cast
                // throws ClassCastException.
                mMediaPlayerV1 = (MediaPlayerV1) mFragmentManager.findFragmentByTag(mServiceInstanceId);

                //Request the fragment manager to create fragments on the main UI thread
                if (mMediaPlayerV1 == null) {

                    Log.d(TAG, "Creating MediaPlayerV1 instance " + mServiceInstanceId);
                    mMediaPlayerV1 = new MediaPlayerV1();
                    Bundle bundle = new Bundle();
                    bundle.putString(FRAGMENT_INDEX, mServiceInstanceId);
                    mMediaPlayerV1.setArguments(bundle);
                    // Perform the fragment transaction on the main UI thread
                    mFragmentManager.beginTransaction().add(mMediaPlayerV1, mServiceInstanceId).commitAllowingStateLoss();
                    // Execute all the pending transactions
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFragmentManager.executePendingTransactions();
                        }
                    });
                }

                // This response is posted after the executePendingTransactions runnable. The
                // handler runs posts in order, so the fragment is added before the listener sees
                // it.
                sendResponse(mMediaPlayerV1,mServiceName);

            } else if (mServiceName.contentEquals(InFlightServices.SYSTEM_V1_SERVICE.getServiceName())) {

                //Initiate SystemV1Service
                mSystemV1 = new SystemV1(mAppActivity.getApplicationContext(), mServiceInstanceId);
                sendResponse(mSystemV1,mServiceName);

            } else if (mServiceName.contentEquals(InFlightServices.SHELL_APP_V1_SERVICE.getServiceName())) {

                // The manager is still null here unless a media player init ran earlier on this
                // InFlight.
                if (mFragmentManager == null) {
                    mFragmentManager = mAppActivity.getFragmentManager();
                }

                // Only null is rejected here; the response then carries null as the service name
                // too.
                if (mServiceInstanceId == null) {
                    Log.v(TAG, "Pass fragment ID to attach to ShellAppV1");
                    sendResponse(null,null);
                    return;
                }

                mShellAppV1 = (ShellAppV1) mFragmentManager.findFragmentByTag(mServiceInstanceId);

                if (mShellAppV1 == null) {

                    Log.d(TAG, "Creating ShellAppV1 instance " + mServiceInstanceId );
                    // If the Fragment is non-null, then it is currently being
                    // retained across a configuration change.
                    mShellAppV1 = new ShellAppV1();
                    Bundle bundle = new Bundle();
                    bundle.putString(FRAGMENT_INDEX, mServiceInstanceId);
                    mShellAppV1.setArguments(bundle);
                    // Perform the fragment transaction on the main UI thread
                    mFragmentManager.beginTransaction().add(mShellAppV1, mServiceInstanceId).commitAllowingStateLoss();
                    // Execute all the pending transactions
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFragmentManager.executePendingTransactions();
                        }
                    });
                }
                Log.d(TAG, "Passing ShellAppV1 instance " + mShellAppV1 + " " + mServiceInstanceId);
                sendResponse(mShellAppV1,mServiceName);

            }

        }

        /**
         * Unlike initService, this executes transactions inline, so it must run on the main
         * thread.
         */
        @Override
        public void run() {
            Log.d(TAG, "ServiceName: " + mServiceName);
            if (mServiceName.contentEquals(InFlightServices.MEDIA_PLAYER_V1_SERVICE.getServiceName())) {
                //Initiate MediaPlayerV1 Service
                mFragmentManager = mAppActivity.getFragmentManager();

                loadSDKLibs();

                if (mFragmentManager == null) {
                    mFragmentManager = mAppActivity.getFragmentManager();
                }

                if (mServiceInstanceId == null) {
                    Log.v(TAG, "Pass fragment ID to attach to MediaPlayerV1");
                    sendResponse(null,mServiceName);
                    return;
                } else if (mServiceInstanceId.isEmpty()) {
                    sendResponse(null,mServiceName);
                    return;
                }

                mMediaPlayerV1 = (MediaPlayerV1) mFragmentManager.findFragmentByTag(mServiceInstanceId);

                if (mMediaPlayerV1 == null) {

                    Log.d(TAG, "Creating MediaPlayerV1 instance " + mServiceInstanceId);
                    // If the Fragment is non-null, then it is currently being
                    // retained across a configuration change.
                    mMediaPlayerV1 = new MediaPlayerV1();
                    Bundle bundle = new Bundle();
                    bundle.putString(FRAGMENT_INDEX, mServiceInstanceId);
                    mMediaPlayerV1.setArguments(bundle);
                    // Perform the fragment transaction on the main UI thread
                    mFragmentManager.beginTransaction().add(mMediaPlayerV1, mServiceInstanceId).commit();
                    // Execute all the pending transactions
                    mFragmentManager.executePendingTransactions();
                }

                sendResponse(mMediaPlayerV1,mServiceName);

            } else if (mServiceName.contentEquals(InFlightServices.SYSTEM_V1_SERVICE.getServiceName())) {

                //Initiate SystemV1Service
                mSystemV1 = new SystemV1(mAppActivity.getApplicationContext(), mServiceInstanceId);
                sendResponse(mSystemV1,mServiceName);

            } else if (mServiceName.contentEquals(InFlightServices.SHELL_APP_V1_SERVICE.getServiceName())) {

                if (mFragmentManager == null) {
                    mFragmentManager = mAppActivity.getFragmentManager();
                }


                if (mServiceInstanceId == null) {
                    Log.v(TAG, "Pass fragment ID to attach to ShellAppV1");
                    sendResponse(null,null);
                    return;
                }

                mShellAppV1 = (ShellAppV1) mFragmentManager.findFragmentByTag(mServiceInstanceId);

                if (mShellAppV1 == null) {

                    Log.v(TAG, "Creating ShellAppV1 instance " + mServiceInstanceId);
                    // If the Fragment is non-null, then it is currently being
                    // retained across a configuration change.
                    mShellAppV1 = new ShellAppV1();
                    Bundle bundle = new Bundle();
                    bundle.putString(FRAGMENT_INDEX, mServiceInstanceId);
                    mShellAppV1.setArguments(bundle);
                    // Perform the fragment transaction on the main UI thread
                    mFragmentManager.beginTransaction().add(mShellAppV1, mServiceInstanceId).commitAllowingStateLoss();
                    // Execute all the pending transactions
                    mFragmentManager.executePendingTransactions();
                }

                Log.d(TAG, "Passing ShellAppV1 instance " + mShellAppV1 + " " + mServiceInstanceId);
                sendResponse(mShellAppV1,mServiceName);
            }

        }

    }


}
