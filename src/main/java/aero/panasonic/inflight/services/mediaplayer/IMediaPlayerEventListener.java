package aero.panasonic.inflight.services.mediaplayer;

/**
 * Events from the player controller to the media controller. The state codes are those of
 * MediaPlayerStateManager: 4005 prepared, 4006 playing, 4008 completed, 4009 paused, 4010
 * stopped, 4015 stalled, and the active states 4016 activated and 4017 deactivated.
 */
interface IMediaPlayerEventListener {

	public void onMPStateUpdate(int currentMPState);

	public void onBufferingUpdate(MediaPlayerV1Events event);

	public void onMPError(int errorCode, String errorMsg);

	/**
	 * @param currentPosition playback position in milliseconds
	 */
	public void onTimeUpdate(int currentPosition);

	public void onDurationChange();

	public void onSeekStart();

	public void onSeekComplete();

	public void onCanSeek();

	public void onSoundTrackChange();

	public void onSubtitleChange();

	public void onDisplayStateChange();
}
