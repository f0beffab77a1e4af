package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * This is a simple bridge implementation designed to receive calls passed by
 * the parent {@link BaseBridgeImplementor} and action the primary IfApi calls
 * for the devices.
 */
class IfApiBridge extends BaseBridgeImplementor {

    private final static String TAG = IfApiBridge.class.getSimpleName();
    /**
     * Only one instance is ever created. The Context from the first getInstance call is kept, and
     * contexts passed on later calls are ignored.
     */
    private static IfApiBridge sSelf = null;
    /*
     * IfApi implemented in a ViewGroup delegate, created from the ViewGroup
     * passed to setPopupViewGroup.
     */
    private IIfApi mIfApi;
    private Context mContext;

    /**
     * Only one instance of this class can be requested.
     */
    public static IfApiBridge getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new IfApiBridge(context);
        }

        return sSelf;
    }

    /**
     * Constructor is private to ensure that only 1 instance is created.
     */
    private IfApiBridge(Context context) {
        super();
        // sMethods is filled from METHODS in declaration order, so the names it holds always match
        // the enum constants.
        sMethods = new String[METHODS.values().length];
        for (int i = 0; i < METHODS.values().length; i++) {
            sMethods[i] = METHODS.values()[i].getMethodName();
        }
        mContext = context;
    }

    /**
     * List of all available methods
     */
    private enum METHODS {
        EVENT_SUPPORT("ifapi.hasEventSupport"),
        OPEN_POPUP("ifapi.openPopup"),
        CLOSE_POPUP("ifapi.closePopup");

        private String mMethodName;

        private METHODS(String methodName) {
            mMethodName = methodName;
        }

        public String getMethodName() {
            return mMethodName;
        }
    }

    /**
     * Finds the correct method from the list based on the call passed in.
     *
     * @param methodCall call holding the name of the desired method.
     * @return METHODS or null if one cannot be found.
     */
    private METHODS methodLookUp(MethodCall methodCall) {
        for (METHODS m : METHODS.values()) {
            // This is an exact, case-sensitive match on the full name, for example
            // "ifapi.openPopup". An unmatched name returns null.
            if (methodCall.getMethod().equals(m.getMethodName())) {
                return m;
            }
        }
        return null;
    }

    @Override
    protected String call(MethodCall methodCall, Handler webviewHandler) {
        // Our return value - null is an acceptable response for some api calls
        String result = null;
        try {
            // Get the method
            METHODS method = methodLookUp(methodCall);
            if (method != null) {
                JSONObject jsonArgs = null;
                // A null or empty argument string leaves jsonArgs null, and each case below checks
                // for that. A malformed string throws, which is caught below and gives a null
                // result.
                if (methodCall.getArguments() != null && !methodCall.getArguments().isEmpty()) {
                    jsonArgs = new JSONObject(methodCall.getArguments());
                }
                result = call(method, jsonArgs, methodCall.getUid(), methodCall.getCallingWebView());
            } else {
                Log.e(TAG, "Error: could not find method : " + methodCall.getMethod());
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed. The caller then receives null, the same value
            // returned by calls that produce nothing.
            Log.exception(e);
        }
        return result;
    }

    /**
     * Will attempt to call the passed in method with the passed in arguments.
     * <p>
     * This method will map out the different api calls available and attempt
     * the correct calls to the main service.
     */
    private String call(METHODS method, JSONObject jsonArgs, String uId, ShellAppWebView callingWebView) {
        String returnString = null;

        // If the IfApi reference is null then the current view for the
        // ViewGroup has not been set up
        if (mIfApi == null) {
            // Until setPopupViewGroup has run, every method returns null without acting,
            // CLOSE_POPUP included.
            Log.e(TAG, "Error: You must initialise the popupViewGroup before you can use the IfApi, " + method + " not executed");
            return null;
        }

        // Find the relevant API method - we can then safely assume all the
        // Values come from the correct api.
        switch (method) {

            // Check if we have support for specific event
            case EVENT_SUPPORT:
                if (jsonArgs != null && jsonArgs.has("event")) {
                    // Get the argument passed in
                    String event = jsonArgs.optString("event");

                    // Call the relevant method
                    boolean hasEvent = mIfApi.hasEventSupport(event);

                    // Create the string ready to return
                    returnString = String.valueOf(hasEvent);
                } else {
                    Log.e(TAG, "Error: hasEventSupport called with illegal arguments - not executing");
                }
                break;

            // Launch a popup
            case OPEN_POPUP:
                if (jsonArgs != null && jsonArgs.has("url")) {
                    // Get the url
                    String url = jsonArgs.optString("url");

                    // Get the x and y
                    int x = jsonArgs.optInt("x", 0);
                    // x and y default to 0 when absent.
                    int y = jsonArgs.optInt("y", 0);

                    // Get the width and height (negative allowed)
                    int width = jsonArgs.optInt("width", -1);
                    // width and height default to -1 when absent and are passed on unchanged.
                    int height = jsonArgs.optInt("height", -1);

                    // Call the method and send the result back
                    returnString = mIfApi.openPopup(url, width, height, x, y, uId, callingWebView);
                } else {
                    Log.e(TAG, "Error: OpenPupup called with illegal arguments - not executing");
                }
                break;

            // Close the popup of the calling web view
            case CLOSE_POPUP:
                // CLOSE_POPUP takes no arguments and always returns null.
                mIfApi.closePopup(callingWebView);
                break;
        }

        return returnString;
    }

    /**
     * Sets up the ViewGroup in which popups are opened.
     */
    public void setPopupViewGroup(ViewGroup popupViewGroup) {
        // Each call replaces the current IfApi with a new one bound to this ViewGroup. The
        // previous instance is not reset here.
        mIfApi = new IfApi(popupViewGroup, mContext);
    }

    /**
     * Calls reset for the IfApi object, if it has been set up.
     */
    public void reset() {
        if (mIfApi != null) {
            // Does nothing before setPopupViewGroup has been called.
            mIfApi.reset();
        }
    }

}
