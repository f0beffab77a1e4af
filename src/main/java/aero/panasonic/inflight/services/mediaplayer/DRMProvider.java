package aero.panasonic.inflight.services.mediaplayer;

/**
 * A DRM scheme as seen by the player: the capability reported to the media manager, and the
 * location the player is given for a media URL.
 */
abstract class DRMProvider {

    /**
     * @return the capability sent as client_capability, "none" or "bt"
     */
    protected abstract String getCapability();

    /**
     * @return the location the player plays for the media URL, or "" when there is none
     */
    protected abstract String createMediaLocation(String url);

    /**
     * Releases what createMediaLocation set up for the URL.
     */
    protected abstract void destroyMediaLocation(String url);

    /**
     * Releases the provider.
     */
    protected abstract void close();
}
