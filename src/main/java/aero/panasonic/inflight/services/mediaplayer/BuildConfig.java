package aero.panasonic.inflight.services.mediaplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
