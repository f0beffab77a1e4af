/*
 * Turns a media player event name into the event name sent to JavaScript by putting
 * "MEDIA_PLAYER_" in front, and for some events by appending a past-tense suffix or using a fixed
 * name. Each check compares the input to an event constant's text while ignoring case, but the
 * result is built from the input as given, so its casing passes through. The first matching branch
 * decides the result, and names that match no constant still get the plain prefix.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;

@SuppressWarnings("nls")
class EventMapper {
	
	/**
	 * The input must be non-null, since every comparison is called on it.
	 */
	public static String getMappedJSEvent(String eventName) {
		
		String event = eventName;
		String prefix = "MEDIA_PLAYER_";
		
		if(event.equalsIgnoreCase(MediaPlayerV1Events.READY.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.LOAD_START.toString())) {
			event = prefix + event + "ED";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAY.toString())) {
			// The input is dropped here: the result is always "MEDIA_PLAYER_SET_TO_PLAY", whatever
			// casing matched.
			event = prefix + "SET_TO_PLAY";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYING.toString())) {
			// Branches like this one add only the prefix, so they give the same result as the
			// final else; only the suffix and renaming branches change the output.
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.STOP.toString())) {
			// The input is kept and "PED" is appended, so an input "Stop" that matches this
			// constant comes out as "MEDIA_PLAYER_StopPED".
			event = prefix + event + "PED";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PAUSE.toString())) {
			event = prefix +  event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.SEEKING.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.SEEKED.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.STALLED.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.ERROR.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.CAN_PLAY.toString())) {
			event = prefix + event;
		}else if(event.equalsIgnoreCase(MediaPlayerV1Events.CAN_PLAY_THROUGH.toString())) {
			event = prefix + event;
		}else if(event.equalsIgnoreCase(MediaPlayerV1Events.WAITING.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.WARNING.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYING.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.BUFFERING.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.EMPTIED.toString())) {
			// The input is kept, but "BUFFER_" goes between the prefix and the name.
			event = prefix + "BUFFER_" +  event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.LOADED_META_DATA.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.LOADED_DATA.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.TIME_UPDATE.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYLIST_END.toString())) {
			event = prefix + event + "ED";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.REMOVE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.VOLUME_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.STALLED.toString())) {
			event = prefix + event;
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.ENDED.toString())) {
			// As with PLAY, the input is replaced by a fixed name.
			event = prefix + "END_OF_STREAM";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else if(event.equalsIgnoreCase(MediaPlayerV1Events.SUBTITLE_CHANGE.toString())) {
			event = prefix + event + "D";
		}
		else {
			// Names that match no constant still get the prefix, so a new event needs its own
			// branch only when it needs a different ending.
			event = prefix + event;
		}
		
		return event;
	}
}
