/*
 * Names every event a media player can report. Each constant stores a string equal to its own
 * identifier, and toString returns that string.
 */
package aero.panasonic.inflight.services.mediaplayer;

public enum MediaPlayerV1Events {
	// GLOBAL MEDIAPLAYER Events
	READY("READY"), REMOVE("REMOVE"), WARNING("WARNING"), ERROR("ERROR"), EMPTIED(
			"EMPTIED"),WAITING("WAITING"), CAN_PLAY(
			"CAN_PLAY"), CAN_PLAY_THROUGH("CAN_PLAY_THROUGH"), PLAYLIST_INDEX_CHANGE(
			"PLAYLIST_INDEX_CHANGE"), PLAYLIST_CHANGE("PLAYLIST_CHANGE"), PLAYLIST_END(
			"PLAYLIST_END"),LOAD_START("LOAD_START"), LOADED_META_DATA("LOADED_META_DATA"), LOADED_DATA(
			"LOADED_DATA"),PLAY("PLAY"), PLAYING("PLAYING"), PAUSE(
			"PAUSE"), SEEKING("SEEKING"), SEEKED("SEEKED"), STOP("STOP"), ENDED(
			"ENDED"),TIME_UPDATE("TIME_UPDATE"), DURATION_CHANGE(
			"DURATION_CHANGE"), VOLUME_CHANGE("VOLUME_CHANGE"), FULL_SCREEN_CHANGE(
			"FULL_SCREEN_CHANGE"),PROGRESS("PROGRESS"), 
			STALLED("STALLED"), INIT("INIT"),BUFFERING("BUFFERING"), 
			PLAYLIST_REPEAT_MODE_CHANGE("PLAYLIST_REPEAT_MODE_CHANGE"),
			PLAYLIST_SHUFFLE_MODE_CHANGE(
			"PLAYLIST_SHUFFLE_MODE_CHANGE"),SEEK_RANGE_CHANGE(
					"SEEK_RANGE_CHANGE"), 
			SEEK_DELAY_CHANGE("SEEK_DELAY_CHANGE"),
			CAN_SEEK("CAN_SEEK"),
			DEBUG("DEBUG"),
			SOUNDTRACK_CHANGE("SOUNDTRACK_CHANGE"),
			SUBTITLE_CHANGE("SUBTITLE_CHANGE");
	
	private String mEventName;

	/**
	 * Would leave mEventName null, but no constant calls it, so every listed event has a name.
	 */
	private MediaPlayerV1Events() {
	}

	private MediaPlayerV1Events(String eventName) {
		mEventName = eventName;
	}

	/**
	 * Returns the stored string rather than the built-in enum name, though here both read the
	 * same. For example, PLAYLIST_END.toString() gives "PLAYLIST_END".
	 */
	public String toString() {
		return mEventName;
	}
}
