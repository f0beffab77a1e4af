package aero.panasonic.inflight.services.mediaplayer;

/**
 * Changes of the playlist: its content, and the index of its current item.
 */
interface IPlayListEventListener {

	public void onPlayListIndexChange();

	public void onPlayListChange();
}
