package aero.panasonic.inflight.services.mediaplayer;

/**
 * No DRM: the capability is "none" and the player is given the media URL as it is.
 */
class NonDRM extends DRMProvider {

    @Override
    protected String getCapability() {
        return DRMFactory.DEVICE_NON_DRM_CAPABILITY;
    }

    @Override
    protected String createMediaLocation(String url) {
        return url;
    }

    @Override
    protected void destroyMediaLocation(String url) {
    }

    @Override
    protected void close() {
    }
}
