package aero.panasonic.inflight.services.mediaplayer;

/**
 * InFlightIntentActions represents Intent's objects that will be broadcasted by
 * SDK and which can be received by SDK service clients to capture service notifications and events.
 */
public enum InFlightIntentActions
{
    /**
     * These strings are the broadcast action names, and receivers must match them exactly.
     */
    ACTION_MEDIAPLAYER_EVENT("aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT"),
    ACTION_SYSTEM_EVENT("aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT"),
    /**
     * This differs from ACTION_MEDIAPLAYER_EVENT only in its package segment, so filters need the
     * full string.
     */
    ACTION_SHELLAPP_EVENT("aero.panasonic.inflight.services.shellapp.MEDIA_PLAYER_EVENT");

    private String mIntentAction;

    /**
    * Constructor used to initialize object.
    * @param intentAction : intent action string.
    */
    InFlightIntentActions(String intentAction)
    {
        mIntentAction = intentAction;
    }

    /**
     * Definition for getIntentAction function.
    * In order to use a string as the parameter for a case statement, an enum must be created or
    * toString() must be used to convert it to a string in order to use the switch case.
    * @return : Returns String  intent action.
    */
    public String getIntentAction()
    {
        return mIntentAction;
    }
}
