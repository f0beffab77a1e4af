package aero.panasonic.inflight.services.shellapp;

/**
 * How video is shown when a player goes full screen. With FULL_SCREEN_LANDSCAPE a vod or tv player
 * turns the activity to landscape for full screen and back afterwards; without a mode set (null)
 * the orientation is left alone.
 */
public enum VideoFullScreenOrientationMode {
	FULL_SCREEN_LANDSCAPE
}
