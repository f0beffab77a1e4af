package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;

/*
 * Represents Factory component of MediaPlayer component,this is responsible
 * for creating the player components.
 */
class MediaPlayerFactory {

	/**
	 * These defaults match getPlayerType(): 2 for non-TV types and 3 for TV.
	 */
	private static int mActivePlayer = 2;
	private static int mActiveTVPlayer = 3;
	private static Context mContext;

	/**
	 * This method would initialize the MediaPlayerBase object for the given
	 * player type.
	 */
	static MediaPlayerBase createPlayer(Context context, int playertype) {
		// Both branches build the same wrapper. The context is kept in a static field shared by
		// all calls.
		MediaPlayerBase mediaBase = null;
		if (playertype == MediaPlayerType.TV.getMediaPlayerType()) {
			mContext = context;

			mediaBase = new MediaPlayerNSWrapper(mContext);
		} else {
			mContext = context;
			mediaBase = new MediaPlayerNSWrapper(mContext);
		}
		return mediaBase;
	}

	// Base player type is returned.
	int getPlayerType(int playertype) {

		int player;

		// TV maps to 3 and every other type maps to 2.
		if (playertype == MediaPlayerType.TV.getMediaPlayerType()) {
			player = 3;
		} else {
			player = 2;
		}
		return player;
	}

	// Specifies which player to create based on the media type.
	void setActivePlayer(int playertype, int player) {

		if (playertype == MediaPlayerType.TV.getMediaPlayerType()) {
			mActiveTVPlayer = player;
		} else {
			mActivePlayer = player;
		}
	}

	void registerBuiltinFactories() {
	}
}
