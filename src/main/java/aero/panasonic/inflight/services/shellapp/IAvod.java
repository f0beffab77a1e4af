package aero.panasonic.inflight.services.shellapp;

import android.os.Handler;

/**
 * Video player contract called from JavaScript. Most calls take the requester UID to say which
 * requester the call is for.
 */
interface IAvod {
	
	void load(String requesterUID, String[] mediaURIs, int[] viewport, String mediaPlayerType, 
			   boolean autoPlay, String ppvToken, String skinJson, String soundtrack, String subtitleCode, Handler webviewHandler);
	
	/**
	 * Takes no requester UID, unlike getVolume and setVolume. setVolume reports success as a
	 * boolean.
	 */
	double getMaxVolume();
	
	void destroy();
	
	void reset();
	
	void pauseVODPlayer();
	
	void playlistPlayItemByIndex(String requesterUID, int index);
	
	long getDuration(String requesterUID);
	
	long getCurrentTime(String requesterUID);
	
	String getSubtitle(String requesterUID);
	
	void setSubtitle(String requesterUID, String subtitleCode);
	
	String getSoundTrack(String requesterUID);
	
	void setSoundTrack(String requesterUID, String languageCode);
	
	double getVolume(String requesterUID);
	
	boolean setVolume(String requesterUID, double volume);
	
	void play(String requesterUID);
	
	void pause(String requesterUID);
	
	void stop(String requesterUID);
	
	void seek(String requesterUID, int position);
	
	void hide(String requesterUID);
	
	void show(String requesterUID);
	
	void remove(String requesterUID);
	
	String getDisplayState(String requesterUID);
	
	boolean updateViewport(String requesterUID, int[] coords);
	
	boolean requestFullScreen(String requesterUID);
	
	boolean cancelFullScreen(String requesterUID);
	
	boolean configureGUI(String requesterUID, String properties);
	
	void showNativeControls(String requesterUID);

	void hideNativeControls(String requesterUID);
	
	void playlistPlayNext(String requesterUID);
	
	void playlistPlayPrevious(String requesterUID);

	int playlistGetCurrentItemIndex(String requesterUID);

	String[] playlistGetInfo(String requesterUID);

	boolean playlistGetShuffleMode(String requesterUID);

	void playlistSetShuffleMode(String requesterUID, boolean enable);

	int playlistGetRepeatMode(String requesterUID);

	/**
	 * Repeat mode is set as the text of an int here but read back as an int by playlistGetRepeatMode.
	 */
	void playlistSetRepeatMode(String requesterUID, String repeatModeString);

	void playlistRemoveItemByMediaURI(String requesterUID, String mediaURI);

	/**
	 * 
	 * @param requesterUID Requester UID
	 * @param itemMediaURIs Item media URIs
	 * @param index Index
	 */
	void playlistAddItemByMediaURI(String requesterUID, String[] itemMediaURIs, int index);

	/**
	 * Items can be removed either by media URI or by position index.
	 */
	void playlistRemoveItemByIndex(String requesterUID, int index);
	
	void orientationChange();

	void scaleMediaView(float scale);

	void setVideoFullScreenMode(VideoFullScreenOrientationMode fullScreenMode);
}
