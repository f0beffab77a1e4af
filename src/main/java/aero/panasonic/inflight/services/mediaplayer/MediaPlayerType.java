package aero.panasonic.inflight.services.mediaplayer;

/**
 * Kinds of media player. The numbers are those the IFE service registers players with (1 aod,
 * 2 vod, 3 tv, 4 radio).
 */
public enum MediaPlayerType {
	AOD(1), VOD(2), TV(3), RADIO(4);

	private int mPlayerType;

	private MediaPlayerType(int playerType) {
		mPlayerType = playerType;
	}

	public int getMediaPlayerType() {
		return mPlayerType;
	}
}
