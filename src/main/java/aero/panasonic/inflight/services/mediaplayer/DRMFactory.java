package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * This class provides a factory pattern to dynamically create DRM providers. Depending
 * on device capability.
 */

class DRMFactory {
    private final static boolean mBypassDRM = false;

    private static String TAG = DRMFactory.class.getSimpleName();

    // Guards against running more than one capability query at a time.
    private static Boolean mCapabilityInProgress = new Boolean(false);
    private DRMProvider mProvider = null;


    // Device DRM capabilities.
    protected static String DEVICE_NON_DRM_CAPABILITY = "none";

    protected static String DEVICE_DRM_CAPABILITY = "bt";

    /**
     * Outside the emulator the capability must be non-null, since equals is called on it. Values
     * other than "none" and "bt" fall back to the non-DRM provider.
     */
    protected static DRMProvider getDRMProvider(String capability) {
        DRMProvider p = null;

        Log.v(TAG, "Got capability " + capability);

        // The emulator override comes first, so emulator builds always get NonDRM whatever
        // capability was passed in.
        if (InFlight.IS_EMULATOR_VERSION) {
            capability = DEVICE_NON_DRM_CAPABILITY;
        }

        if (capability.equals(DEVICE_NON_DRM_CAPABILITY)) {
            Log.i(TAG, "Creating non drm provider.");
            p = new NonDRM();
        } else if (capability.equals(DEVICE_DRM_CAPABILITY)) {
            Log.i(TAG, "Creating Marlin DRM provider.");
            p = new MarlinDRM();
        } else {
            Log.e(TAG, "Capability not recognized");
            p = new NonDRM();
        }

        return p;
    }

    /**
     * Queries the device DRM capability.
     *
     * @return the capability, or null if a query is already running or the query failed
     */
    protected String getCapability() {
        String mCapability = null;
        // Callers get null while another query is running, the same result as a failed query.
        if (mCapabilityInProgress) {
            Log.v(TAG, "ALready processing capability request. Ignoring this one.");
            return mCapability;
        }

        // A rooted device reports "none" before any Marlin provider is created, so the DRM check
        // is skipped entirely.
        if (DeviceInfo.isDeviceRooted())
        {
            Log.i(TAG, "DRM: Device is rooted.");
            mCapabilityInProgress = false;
            return DEVICE_NON_DRM_CAPABILITY;
        }

        // The flag is set only after the root check, so the early return above never leaves it
        // raised.
        mCapabilityInProgress = true;
        try {
            mProvider = new MarlinDRM();
            mCapability = mProvider.getCapability();
        } catch (VerifyError e) {
            // VerifyError is an Error, not an Exception, so it needs its own catch to cover Marlin
            // classes that fail verification when loaded.
            Log.d(TAG, "Exception while initializing Marlin DRM");
        } catch (Exception e) {
            Log.d(TAG, "Exception while initializing Marlin DRM");
        }
        // Reached after success and after either caught failure, so the next query is not blocked.
        mCapabilityInProgress = false;

        Log.v(TAG, "Returning capability: " + mCapability);

        return mCapability;
    }

    protected static void shutDownDRMProvider() {
    	MarlinDRM.shutDown();
    }
}
