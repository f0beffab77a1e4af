package aero.panasonic.inflight.services.mediaplayer;

/**
 * Thrown by the media player API for an invalid argument, or for a call the player's current
 * state does not allow ("IllegalStateException").
 */
public class MediaPlayerV1Exception extends Exception {

	private static final long serialVersionUID = 3617295634271087214L;

	public MediaPlayerV1Exception(String message) {
		super(message);
	}

	/**
	 * Throws a MediaPlayerV1Exception with the given message.
	 */
	static void Throw(String message) throws MediaPlayerV1Exception {
		throw new MediaPlayerV1Exception(message);
	}
}
