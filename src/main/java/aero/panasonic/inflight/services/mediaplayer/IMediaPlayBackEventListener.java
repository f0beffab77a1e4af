package aero.panasonic.inflight.services.mediaplayer;

/**
 * Callbacks of the playback engine (MediaPlayerBase). onInfo carries 20001 when playback
 * starts, 20002 when it pauses, 20000 when it stops or completes (extra = position in ms) and
 * 100 when it stalls. Times are in milliseconds.
 */
interface IMediaPlayBackEventListener {

	public void onBufferingUpdate(MediaPlayerBase mp, int percent);

	public void onPrepared(MediaPlayerBase mp);

	public void onCompletion(MediaPlayerBase mp);

	public void onSeekComplete(MediaPlayerBase mp);

	public boolean onInfo(MediaPlayerBase mp, int what, int extra);

	public boolean onError(MediaPlayerBase mp, int what, String errorMsg);

	public boolean onTimeUpdate(MediaPlayerBase mp, int msec);

	public boolean onSoundTrackChange(MediaPlayerBase mp);

	public boolean onSubtitleChange(MediaPlayerBase mp);
}
