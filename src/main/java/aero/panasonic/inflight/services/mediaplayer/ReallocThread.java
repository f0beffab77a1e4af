package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Asks the media manager again for bandwidth for the whole playlist of a media controller.
 * Posted with a delay after a stall, and removed again when playback recovers.
 */
class ReallocThread implements Runnable {

	private static final String TAG = ReallocThread.class.getSimpleName();

	private MediaController mMediaController;

	ReallocThread(MediaController mediaController) {
		mMediaController = mediaController;
	}

	@Override
	public void run() {
		if ((mMediaController.mMediaManagerController != null)
				&& (mMediaController.mPlayListManager != null)) {
			Log.v(TAG, "Reallocating bandwidth");
			mMediaController.mMediaManagerController.reallocateBW(
					mMediaController.mPlayListManager.playlistGetInfo("mediaURI"),
					mMediaController.mPlayerType);
		}
	}
}
