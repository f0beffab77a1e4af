package aero.panasonic.inflight.services.mediaplayer;

/**
 * Display states of a media player, sent as "displayState" with FULL_SCREEN_CHANGE.
 */
public enum MediaPlayerFullScreenType {
	FULL_SCREEN("fullscreen"), NORMAL("normal");

	private String mScreenType;

	private MediaPlayerFullScreenType(String screenType) {
		mScreenType = screenType;
	}

	public String getScreenType() {
		return mScreenType;
	}
}
