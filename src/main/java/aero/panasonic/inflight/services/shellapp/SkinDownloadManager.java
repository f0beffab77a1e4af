package aero.panasonic.inflight.services.shellapp;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Skin bitmap downloads. Holds the listener told when a skin's bitmaps have been downloaded.
 */
class SkinDownloadManager {

	/**
	 * Told when a skin's bitmaps are ready, keyed by asset.
	 */
	public interface AssetsListener {
		void onAssetsReady(HashMap<Integer, Bitmap> bitmaps);
	}
}
