package aero.panasonic.inflight.services;

/**
 * Constants for the InFlight API.
 */
public final class InFlightAPIConstants {

    /** UNIQUE IDENTIFIERS - SERVICES */
    public static final String SYSTEM_V1_SERVICE = "SystemV1";
    public static final String MEDIA_PLAYER_V1_SERVICE = "MediaPlayerV1";
    public static final String SHELL_APP_V1_SERVICE = "ShellAppV1";

    /** Actions used for intent for sending and dispatching events */
    public static final String ACTION_SHELLAPP_EVENT = "aero.panasonic.inflight.services.shellapp.MEDIA_PLAYER_EVENT";
    /**
     * The shell app action also ends in MEDIA_PLAYER_EVENT, so the package part is all that tells
     * these two actions apart; both full strings must stay distinct.
     */
    public static final String ACTION_MEDIAPLAYER_EVENT = "aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT";
    public static final String ACTION_SYSTEM_EVENT = "aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT";

    /**
     * Class to hold Intent Extras constant variables
     */
    public static final class IntentExtras {

        /**
         * Senders and receivers look these keys up by their exact text, so changing any value
         * breaks every reader built against the old one.
         */
        public static final String STRING_EXTRAS_SERVICE_INSTANCE_ID = "serviceInstanceId";
        public static final String STRING_EXTRAS_EVENT_NAME = "eventName";
        public static final String BUNDLE_EXTRAS_EVENT_DATA = "data";

        /** EXTRA DATA RESULT CONSTANTS */

        /**
         * MediaPlayer EXTRA DATA RESULT CONSTANTS
         */
        public static final String EVENT_DATA_MEDIA_DISPLAY_STATE = "displayState";
        public static final String EVENT_DATA_MEDIA_VOLUME_LEVEL = "volumeLevel";
        public static final String EVENT_DATA_MEDIA_SUBTITLE = "currentSubtitle";
        public static final String EVENT_DATA_MEDIA_SOUNDTRACK = "currentSoundTrack";
        /**
         * Unlike its neighbours this key uses underscores; readers match it literally, so do not
         * rename it for consistency.
         */
        public static final String EVENT_DATA_MEDIA_SEEK_RANGE_INFO = "seek_range_info";
        public static final String EVENT_DATA_MEDIA_CURRENT_INDEX = "currentIndex";
        public static final String EVENT_DATA_MEDIA_CURRENT_TIME = "currentTime";
        public static final String EVENT_DATA_PORTAL_URL = "url";
        public static final String EVENT_DATA_PORTAL_VERSION = "version";
        public static final String EVENT_DATA_MEDIA_PLAYLIST = "playlist";
        public static final String EVENT_DATA_MEDIA_DURATION = "duration";


        /**
         * One key carries both error and warning codes.
         */
        public static final String EVENT_DATA_ERROR_WARNING_CODE = "code";
        /** END EXTRA DATA RESULT CONSTANTS */

        /**
         * SystemV1 EXTRA DATA RESULT CONSTANTS
         */
        public static final String EVENT_DATA_SYSTEM_STATE = "state";
        /** END EXTRA DATA RESULT CONSTANTS */
    }

    /** Prevent instantiation of this class */
    private InFlightAPIConstants() {
        // Throwing here also stops instances made through reflection, not just ordinary
        // construction.
        throw new AssertionError();
    }
}
