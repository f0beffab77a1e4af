package aero.panasonic.inflight.services.mediaplayer;

/**
 * InFlightIntentExtras represents Intent's key names of Intent objects that will
* be broadcasted by SDK and which can be received by SDK service clients to
* capture service notification events.
 */
public enum InFlightIntentExtras
{
    /**
     * Each string is the extra's key on the wire. Renaming a constant is harmless, but changing a
     * string breaks receivers that read the key.
     */
    EVENT_NAME("eventName"),
    EVENT_DATA("data"),
    SERVICE_INSTANCE_ID("serviceInstanceId"),
    CURRENT_TIME("currentTime"),
    DURATION("duration"),
    SEEK_RANGE_INFO("seek_range_info"),
    DISPLAY_STATE("displayState"),
    CURRENT_INDEX("currentIndex"),
    VOLUME_LEVEL("volumeLevel"),
    PLAYLIST("playlist"),
    ERROR_WARNING_CODE("code"),
    STATE("state"),
    /**
     * VERSION and EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE share the key "value". One intent
     * cannot carry both separately; the later put wins.
     */
    VERSION("value"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE("message"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_VALUE("value"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_VERSION("ifapi.portal.version"),
    EVENT_DATA_SHELLAPP_PORTAL_NOTIFICATION_MESSAGE_EXIT("ifapi.portal.exit"),
    EVENT_DATA_SHELLAPP_PORTAL_URL("url"),
    EVENT_DATA_MEDIA_SOUNDTRACK("currentSoundTrack"),
    EVENT_DATA_MEDIA_SUBTITLE("currentSubtitle"),
    EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE("mediaDisplayMode");


    private String mExtraKeyName;

    /**
    * Constructor used to initialize object.
    * @param keyName : extra key name.
    */
    InFlightIntentExtras(String keyName)
    {
        mExtraKeyName = keyName;
    }

    /**
     * Definition for getKeyName function.
    * In order to use a string as the parameter for a case statement, an enum must be created or
    * toString() must be used to convert it to a string in order to use the switch case.
    * @return : Returns String  key name.
    */
    public String getKeyName()
    {
        return mExtraKeyName;
    }
}
