package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MMController is responsible for looking up capabilities, allocating and
 * deallocating bandwidth for given media types. This class contains a reference
 * to the media manager client to send requests.
 */
class MediaManagerController {

	/**
	 * Static, so sends and callbacks from all controller instances serialize on one lock, not one
	 * lock per instance.
	 */
	private static volatile Object objLock = new Object();

	private String TAG = MediaManagerController.class.getSimpleName();

	private Boolean mCapabilityInProgress = false;

	private MediaManagerClient mMMClient;

	private List<IMediaManagerEventListener> mMMControllerListener = new ArrayList<IMediaManagerEventListener>();
	private ArrayList<String> mMMMediaReq = new ArrayList<String>();

	private int mCurrentJobId = 0;

	private Context mAppContext = null;

	// clean up flag, set when remove() is requested while a request is pending
	private boolean mIsRemoveCalled = false;

	/**
	 * Counts outstanding requests. Each send adds one, and each completion or error callback
	 * subtracts one. A warning is followed by its request's completion, so it subtracts nothing.
	 */
	protected int mIsRequestInProgress = 0;
	protected int mMyInstanceId = 0;

	private String mPPVToken;

	/**
	 * Initialize the media manager client once when the controller is created.
	 * 
	 * @param appContext
	 * @param myInstanceId
	 */
	protected MediaManagerController(Context appContext, int myInstanceId) {
		mAppContext = appContext;
		mMyInstanceId = myInstanceId;
		// if this is the first instance, then only create the mediamanager
		// client
		if (MediaManagerClient.getInstance() == null) {
			Log.d(TAG, "call MediaManagerClient initInstance ");
			MediaManagerClient.initInstance(mAppContext);
		}
		mMMClient = MediaManagerClient.getInstance();
		// Every controller counts as one reference on the shared client, whether it created the
		// client or not.
		mMMClient.updateRefCount();
		Log.v(TAG, "After MediaManagerClient initInstance: " + mMMClient);

	}

	/**
	 * Remove all references and delete objects from memory. Explicitly call the
	 * remove for Media Manager Client
	 */
	protected void remove() {
		Log.v(TAG, "MediaManagerClient remove called: ");

		// defer the removal while a request is in progress
		synchronized (objLock) {
			if (mIsRequestInProgress == 0) {
				Log.i(TAG, "MediaManagerClient remove executed");

				mMMClient.remove();
				mMMMediaReq = null;
				mMMClient = null;

				if (mMMControllerListener != null) {
					mMMControllerListener = null;
				}
			} else {
				// The next completion, warning or error callback sees this flag and calls remove()
				// again.
				mIsRemoveCalled = true;
			}

		}

	}

	/**
	 * code defaults to 2002, which unmapped service codes report with msg left null.
	 */
	private static class errorInfo {
		String msg;
		int code = MediaPlayerV1ErrorCodes.W_NETWORK_TIMEOUT;
	}

	/**
	 * Maps a service status code to an SDK code and message, e.g. 402 becomes 1006 and 503 becomes
	 * 1001. Codes not listed keep 2002 and a null message.
	 */
	private errorInfo ConvertToSDKError(int errorCode) {
		errorInfo errInfo = new errorInfo();

		switch (errorCode) {
		case 400:
		case 405: {
			errInfo.msg = "Bad Request";
			errInfo.code = MediaPlayerV1ErrorCodes.E_BAD_REQUEST;
		}
			break;

		case 402: {
			errInfo.msg = "Purchase required to play this media";
			errInfo.code = 1006;
		}
			break;

		case 403: {
			errInfo.msg = "Device is blacklisted";
			errInfo.code = MediaPlayerV1ErrorCodes.E_DEVICE_BLACKLISTED;
		}
			break;
		case 415: {
			errInfo.msg = "The media player requires additional software to play the current media.";
			errInfo.code = MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED;
		}
			break;
		case 500: {
			errInfo.msg = "Network Bandwidth Allocation Service Unavailable";
			errInfo.code = MediaPlayerV1ErrorCodes.W_NETWORK_TIMEOUT;
		}
			break;
		case 502: {
			errInfo.msg = "Location Lookup Error. The MIDs provided are invalid.";
			errInfo.code = MediaPlayerV1ErrorCodes.E_LOCATION_LOOKUP_ERROR;
		}
			break;
		case 503: {
			errInfo.msg = "Bandwidth Allocation Error";
			errInfo.code = MediaPlayerV1ErrorCodes.E_BANDWIDTH_ALLOCATION_ERROR;

		}
			break;
		case 505: {
			errInfo.msg = "AOD/VOD Service Unavailable";
			errInfo.code = 1009;
			break;
		}
		case 800: {
			errInfo.msg = "Media service not available at this time. Please try again.";
			errInfo.code = MediaPlayerV1ErrorCodes.W_NETWORK_TIMEOUT;
		}
			break;
		default: {
			// default error code passed already
		}
			break;
		}
		return errInfo;
	}

	/**
	 * Media has been loaded, inform the registered listeners.
	 * 
	 * @param result
	 * @param responseID
	 */
	protected void MediaLoadComplete(ArrayList<MediaItem> result,
			Integer responseID) {
		Log.v(TAG, "MediaLoadComplete : ");
		Log.v(TAG, "MediaLoadComplete responseID: " + responseID);
		Log.v(TAG, "MediaLoadComplete mCurrentJobId: " + mCurrentJobId);

		synchronized (objLock) {
			mIsRequestInProgress--;
			if (mMMControllerListener != null) {

				for (IMediaManagerEventListener listener : mMMControllerListener) {
					listener.OnLoadComplete(result);
				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				// Runs while objLock is held. Java monitors are reentrant, so remove() takes the
				// lock again without blocking.
				this.remove();
			}
		}
	}

	/**
	 * Bandwidth re-allocation complete, this event is propagated to the app
	 * layer to confirm the same.
	 * 
	 * @param responseID
	 */
	protected void BWReallocComplete(Integer responseID) {

		synchronized (objLock) {
			mIsRequestInProgress--;
			if (mMMControllerListener != null) {
				Log.d(TAG, "BWReallocComplete : ");
				for (IMediaManagerEventListener listener : mMMControllerListener) {
					listener.OnReallocationComplete();
				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				this.remove();
			}

		}

	}

	/**
	 * Bandwidth de-allocation complete, this event is propagated to the app
	 * layer to confirm the same.
	 * 
	 * @param responseID
	 */
	protected void BWDeallocComplete(Integer responseID) {

		synchronized (objLock) {

			mIsRequestInProgress--;
			if (mMMControllerListener != null) {
				Log.d(TAG, "BWDeallocComplete : ");
				for (IMediaManagerEventListener listener : mMMControllerListener) {
					Log.v(TAG, "Sending BWDeallocComplete  to : " + listener);
					listener.OnDeallocationComplete();
				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				this.remove();
			}

		}
	}

	/**
	 * Look up request complete, the result is propagated to the registered
	 * listeners.
	 * 
	 * @param result
	 * @param responseID
	 */
	protected void MediaLookUpComplete(ArrayList<MediaItem> result,
			Integer responseID) {

		synchronized (objLock) {

			mIsRequestInProgress--;
			if (mMMControllerListener != null) {
				Log.d(TAG, "MediaLookUpComplete : ");
				for (IMediaManagerEventListener listener : mMMControllerListener) {
					listener.OnLookUpComplete(result);

				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				this.remove();
			}

		}
	}

	/**
	 * Query responses to a look up request. This call is back when the query
	 * has returned with a error status code
	 * 
	 * @param errorCode
	 * @param failedUrlData
	 * @param responseID
	 */
	protected void MediaLookUpError(int errorCode,
			ArrayList<MediaItem> failedUrlData, Integer responseID) {

		synchronized (objLock) {

			boolean mediaNotCapable = false;
			// Only the URIs of the failed items reach the listeners, in the order received.
			ArrayList<String> failedURLList = new ArrayList<String>();
			errorInfo errInfo = ConvertToSDKError(errorCode);

			if (failedUrlData != null) {
				for (MediaItem media : failedUrlData) {
					failedURLList.add(media.getMediaUri());
					if (media.getCapability().equals("none"))
						mediaNotCapable = true;
				}
			}
			// A 502 where any failed item reports capability "none" is reported as 1008 instead of
			// the 1002 location error.
			if (errorCode == 502 && mediaNotCapable) {
				errInfo.msg = "DRM Initialization Error.";
				errInfo.code = MediaPlayerV1ErrorCodes.E_DRM_INIT_FAILED;
			}

			mIsRequestInProgress--;
			if (mMMControllerListener != null) {
				Log.d(TAG, "MediaLookUpError : ");
				for (IMediaManagerEventListener listener : mMMControllerListener) {
					Log.i(TAG, "Received Media Manager error: " + errorCode);
					listener.OnMediaManagerError(errInfo.code, errInfo.msg, failedURLList);
				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				this.remove();
			}

		}
	}

	/**
	 * This call is back when a lookup request is performed on Multiple Uris, if
	 * any Uri's are invalid then this warning event is generated.
	 * 
	 * @param result
	 * @param responseID
	 */
	protected void MediaLookUpWarning(ArrayList<String> result,
			Integer responseID) {

		synchronized (objLock) {

			if (mMMControllerListener != null) {
				Log.d(TAG, "MediaLookUpWarning : ");
				for (IMediaManagerEventListener listener : mMMControllerListener) {
					// The warning always uses code 2003; result carries the URIs that failed.
					listener.OnMediaManagerWarning(
							MediaPlayerV1ErrorCodes.W_SOME_MEDIAURI_LOAD_FAILED,
							"When loading multiple items to a playlist, its possible that one or several of the media URIs that are sent fail",
							result);
				}
			}

			if (mIsRemoveCalled) {
				mIsRemoveCalled = false;
				this.remove();
			}

		}
	}

	/**
	 * Register Media Manager listener events
	 * 
	 * @param listener
	 */
	protected void setMediaManagerEventListener(IMediaManagerEventListener listener) {
		Log.v(TAG, "Got registration for media manager notification...: "
				+ listener);
		mMMControllerListener.add(listener);
	}

	/**
	 * Do a lookup media request to the service
	 * 
	 * @param mediaUris
	 * @param mediaTypes
	 * @return success/failure
	 */
	protected boolean lookUpMedia(ArrayList<String> mediaUris, String mediaTypes) {
		boolean result = false;
		String urilist, typeList;

		// An empty URI list or an empty type string sends nothing and returns false.
		if (mediaUris.size() == 0 || (mediaTypes.isEmpty())) {
			Log.d(TAG, "Invalid input params");
			return result;
		}

		if (mCapabilityInProgress == true) {
			Log.e(TAG,
					"Capability retrival is in progress. Rejecting any more reuests at this time.");
			return false;
		}

		urilist = TextUtils.join(",", mediaUris);

		// replicate the media type once for every uri
		StringBuffer typeArray = new StringBuffer();

		// Three URIs with type "video" give "video,video,video", one entry per URI in the same
		// order as urilist.
		for (int index = 0; index < mediaUris.size(); index++) {
			typeArray.append(mediaTypes);
			if (index < mediaUris.size() - 1) {
				typeArray.append(",");
			}
		}
		typeList = typeArray.toString();

		Log.v(TAG, "uri list " + urilist + " sending media manager service req...");

		// Positions 0, 1 and 2 hold the URI list, the type list and the request name.
		mMMMediaReq.clear();
		mMMMediaReq.add(0, urilist);
		mMMMediaReq.add(1, typeList);
		mMMMediaReq.add(2, MediaManagerRequestType.S_MEDIA_MANAGER_REQ_LOOKUP);

		Log.v(TAG, "Setting mIsRequestInProgress to true");

		synchronized (objLock) {
			result = true;
			// Counted before sending, so a remove() during the request is deferred until its
			// callback arrives.
			mIsRequestInProgress++;
			// The client returns a job id; only the most recent one is kept.
			mCurrentJobId = mMMClient.sendMediaLoadRequest(urilist, typeList,
					this, MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP,
					mMyInstanceId, null);
		}

		return result;
	}

	/**
	 * Do a media load request to the service. If a PPV token is needed, please
	 * call setPPVToken() before calling loadMedia().
	 * 
	 * @param mediaUris
	 * @param mediaTypes
	 * @return success/failure
	 */
	protected boolean loadMedia(ArrayList<String> mediaUris, String mediaTypes) {
		boolean result = false;
		String urilist, typeList;

		if (mediaUris.size() == 0 || (mediaTypes.isEmpty())) {
			Log.d(TAG, "Invalid input params");
			return result;
		}

		if (mCapabilityInProgress == true) {
			Log.e(TAG,
					"Capability retrival is in progress. Rejecting any more reuests at this time.");
			return false;
		}

		urilist = TextUtils.join(",", mediaUris);

		// replicate the media type once for every uri
		StringBuffer typeArray = new StringBuffer();

		for (int index = 0; index < mediaUris.size(); index++) {
			typeArray.append(mediaTypes);
			if (index < mediaUris.size() - 1) {
				typeArray.append(",");
			}
		}
		typeList = typeArray.toString();

		Log.v(TAG, "uri list " + urilist + " sending media manager service req...");

		mMMMediaReq.clear();
		mMMMediaReq.add(0, urilist);
		mMMMediaReq.add(1, typeList);
		mMMMediaReq.add(2, MediaManagerRequestType.S_MEDIA_MANAGER_REQ_LOAD);
		// Position 3 holds the PPV token, which is null unless setPPVToken() was called first.
		mMMMediaReq.add(3, mPPVToken);

		Log.v(TAG, "Setting mIsRequestInProgress to true");

		synchronized (objLock) {
			result = true;
			mIsRequestInProgress++;
			mCurrentJobId = mMMClient.sendMediaLoadRequest(urilist, typeList,
					this, MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD,
					mMyInstanceId, mPPVToken);
		}

		return result;
	}

	/**
	 * Reallocate BW next media load request to the service
	 * 
	 * @param mediaUris
	 * @param mediaTypes
	 * @return success/failure
	 */
	protected boolean reallocateBW(ArrayList<String> mediaUris, String mediaTypes) {
		boolean result = false;
		String urilist, typeList;

		if (mediaUris.size() == 0 || (mediaTypes.isEmpty())) {
			Log.d(TAG, "Invalid input params");
			return result;
		}

		if (mCapabilityInProgress == true) {
			Log.e(TAG,
					"Capability retrival is in progress. Rejecting any more reuests at this time.");
			return false;
		}

		urilist = TextUtils.join(",", mediaUris);

		// replicate the media type once for every uri
		StringBuffer typeArray = new StringBuffer();

		for (int index = 0; index < mediaUris.size(); index++) {
			typeArray.append(mediaTypes);
			if (index < mediaUris.size() - 1) {
				typeArray.append(",");
			}
		}
		typeList = typeArray.toString();

		Log.v(TAG, "uri list " + urilist + " sending media manager service req...");

		mMMMediaReq.clear();
		mMMMediaReq.add(0, urilist);
		mMMMediaReq.add(1, typeList);
		mMMMediaReq.add(2, MediaManagerRequestType.S_MEDIA_MANAGER_REQ_REALLOC);

		Log.v(TAG, "Setting mIsRequestInProgress to true");

		synchronized (objLock) {
			result = true;
			mIsRequestInProgress++;
			// Reallocation uses the same send path as load, with the REALLOC type and the current
			// PPV token.
			mCurrentJobId = mMMClient.sendMediaLoadRequest(urilist, typeList,
					this, MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC,
					mMyInstanceId, mPPVToken);
		}

		return result;
	}

	/**
	 * Sends a request to deallocate the bandwidth
	 * 
	 * @param mediaType
	 *            string format of a media type
	 * @return success/failure
	 * 
	 */
	protected boolean deallocateBW(String mediaType) {

		// Returns true once the stop is sent; only an empty id returns false.
		boolean result = true;
		// check for validity of request
		if (mediaType.isEmpty()) {
			Log.d(TAG, "Invalid input params");
			return false;
		}

		Log.v(TAG, "Send media stop request: " + mIsRequestInProgress);
		Log.v(TAG, "Send media stop request: " + mediaType);

		Log.v(TAG, "Setting mIsRequestInProgress to true");

		synchronized (objLock) {

			mIsRequestInProgress++;
			Log.v(TAG, "Send stop request for: " + this);
			// Counted like the other requests; BWDeallocComplete or an error callback lowers the
			// count again.
			mCurrentJobId = mMMClient.sendMediaStopRequest(mediaType, this,
					MediaManagerRequestType.MEDIA_MANAGER_REQ_STOP,
					mMyInstanceId);

		}

		return result;

	}

	/**
	 * The token stays in use for every later load and realloc until it is replaced.
	 */
	protected void setPPVToken(String token) {
		mPPVToken = token;
	}
}
