package aero.panasonic.inflight.services.mediaplayer;

import java.util.ArrayList;

/**
 * Answers of the media manager to load, lookup, reallocation and deallocation requests.
 */
interface IMediaManagerEventListener {

	public void OnLoadComplete(ArrayList<MediaItem> mediaInfoList);

	public void OnLookUpComplete(ArrayList<MediaItem> mediaInfoList);

	public void OnReallocationComplete();

	public void OnDeallocationComplete();

	public void OnMediaManagerError(int errorCode, String msg, ArrayList<String> failedMediaUris);

	public void OnMediaManagerWarning(int errorCode, String msg, ArrayList<String> failedMediaUris);
}
