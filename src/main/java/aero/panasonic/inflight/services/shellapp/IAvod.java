package aero.panasonic.inflight.services.shellapp;

import android.os.Handler;

/**
 * Video player contract called from JavaScript. Most calls take the player id to say which
 * player the call is for.
 */
interface IAvod {
	
	void load(String playerId, String[] mediaURIs, int[] viewport, String mediaPlayerType, 
			   boolean autoPlay, String ppvToken, String skinJson, String soundtrack, String subtitleCode, Handler webviewHandler);
	
	/**
	 * Takes no player id, unlike getVolume and setVolume. setVolume reports success as a
	 * boolean.
	 */
	double getMaxVolume();
	
	void destroy();
	
	void reset();
	
	void pauseVODPlayer();
	
	void playlistPlayItemByIndex(String playerId, int index);
	
	long getDuration(String playerId);
	
	long getCurrentTime(String playerId);
	
	String getSubtitle(String playerId);
	
	void setSubtitle(String playerId, String subtitleCode);
	
	String getSoundTrack(String playerId);
	
	void setSoundTrack(String playerId, String languageCode);
	
	double getVolume(String playerId);
	
	boolean setVolume(String playerId, double volume);
	
	void play(String playerId);
	
	void pause(String playerId);
	
	void stop(String playerId);
	
	void seek(String playerId, int position);
	
	void hide(String playerId);
	
	void show(String playerId);
	
	void remove(String playerId);
	
	String getDisplayState(String playerId);
	
	boolean updateViewport(String playerId, int[] coords);
	
	boolean requestFullScreen(String playerId);
	
	boolean cancelFullScreen(String playerId);
	
	boolean configureGUI(String playerId, String skinJson);
	
	void showNativeControls(String playerId);

	void hideNativeControls(String playerId);
	
	void playlistPlayNext(String playerId);
	
	void playlistPlayPrevious(String playerId);

	int playlistGetCurrentItemIndex(String playerId);

	String[] playlistGetInfo(String playerId);

	boolean playlistGetShuffleMode(String playerId);

	void playlistSetShuffleMode(String playerId, boolean enable);

	int playlistGetRepeatMode(String playerId);

	/**
	 * Repeat mode is set as the text of an int here but read back as an int by playlistGetRepeatMode.
	 */
	void playlistSetRepeatMode(String playerId, String repeatModeString);

	void playlistRemoveItemByMediaURI(String playerId, String mediaURI);

	/**
	 * 
	 * @param playerId Player id
	 * @param itemMediaURIs Item media URIs
	 * @param index Index
	 */
	void playlistAddItemByMediaURI(String playerId, String[] itemMediaURIs, int index);

	/**
	 * Items can be removed either by media URI or by position index.
	 */
	void playlistRemoveItemByIndex(String playerId, int index);
	
	void orientationChange();

	void scaleMediaView(float scale);

	void setVideoFullScreenMode(VideoFullScreenOrientationMode fullScreenMode);
}
