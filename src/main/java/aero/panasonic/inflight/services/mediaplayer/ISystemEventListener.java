package aero.panasonic.inflight.services.mediaplayer;

import android.os.Parcelable;

/**
 * Receives system events (PA, decompression, network availability) by their event name, with
 * the event detail that carries the state.
 */
public interface ISystemEventListener {

	public void onSystemEventUpdate(String evt, Parcelable eventDetail);
}
