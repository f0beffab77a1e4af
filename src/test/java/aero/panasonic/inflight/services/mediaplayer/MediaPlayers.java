package aero.panasonic.inflight.services.mediaplayer;

/**
 * For tests that play media from outside this package (the portal's players): what they need to
 * leave the SDK's shared state as they found it.
 */
public class MediaPlayers {

    /** Whether the shared media-manager client has let go, as it does once no player holds it. */
    public static boolean released() {
        return MediaManagerClient.getInstance() == null;
    }

    /** Shuts the DRM provider down, so the next test's players start the runtime again. */
    public static void shutDownDrm() {
        DRMFactory.shutDownDRMProvider();
    }
}
