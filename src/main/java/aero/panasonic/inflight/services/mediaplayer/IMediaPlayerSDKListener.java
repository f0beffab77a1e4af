package aero.panasonic.inflight.services.mediaplayer;

import android.os.Bundle;

/**
 * Receives every media player event by its event name, with its data (which may be null).
 */
interface IMediaPlayerSDKListener {

	public void onMediaPlayerEventUpdate(String evt, Bundle extras);
}
