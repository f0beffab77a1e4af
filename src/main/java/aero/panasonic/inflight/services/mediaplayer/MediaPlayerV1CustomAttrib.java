/*
 * Plain holder of load options whose public fields callers set directly; MediaPlayerV1 hands it
 * whole to the controller's loadMedia.
 */
package aero.panasonic.inflight.services.mediaplayer;

public class MediaPlayerV1CustomAttrib {

	public Boolean handleSystemEvents = true;
	public boolean mAutoPlay;
	public String param1;
	public String mSoundTrack;
	public String mSubtitle;

	private String getSoundTrack() {
		return null;
	}

	private void setSoundTrack() {
	}

	private String getAutoPlay() {
		return null;
	}

	private void setAutoPlay() {
	}

}
