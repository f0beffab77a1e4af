/*
 * Defines integer status codes in three numbered bands and turns any code into readable text.
 * Errors start at 1001, warnings at 2001 and debug messages at 3001. Each code is its band's base
 * plus a small offset. getDescription is the only logic, mapping a code to a fixed message.
 */
package aero.panasonic.inflight.services.mediaplayer;

public class MediaPlayerV1ErrorCodes {
	//Codes starting with 1 are errors
	protected static final int E_BASE_CODE = 1000;
	/**
	 * For example, 1000 + 1 gives 1001. These sums are compile-time constants, which is what lets
	 * getDescription use them as switch case labels.
	 */
	public static final int E_BANDWIDTH_ALLOCATION_ERROR = (E_BASE_CODE + 1);
	public static final int E_LOCATION_LOOKUP_ERROR = (E_BASE_CODE + 2);
	public static final int E_BAD_REQUEST = (E_BASE_CODE + 3);
	public static final int E_MEDIA_PLAYER_NOT_SUPPORTED = (E_BASE_CODE + 4);
	public static final int E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED = (E_BASE_CODE + 5);
	/**
	 * Although only protected, this code still has its own message in getDescription.
	 */
	protected static final int E_PURCHASE_REQUIRED = (E_BASE_CODE + 6);
	public static final int E_DEVICE_BLACKLISTED = (E_BASE_CODE + 7);
	public static final int E_DRM_INIT_FAILED = (E_BASE_CODE + 8);
	
	//Codes starting with 2 are warnings
	protected static final int W_BASE_CODE = 2000;
	public static final int W_MEDIA_PLAYER_NOT_FULLY_SUPPORTED = (W_BASE_CODE + 1); 
	public static final int W_NETWORK_TIMEOUT = (W_BASE_CODE + 2);
	public static final int W_SOME_MEDIAURI_LOAD_FAILED = (W_BASE_CODE + 3); 
	
	//Codes starting with 3 are debug messages
	public static final int D_BASE_CODE = 3000;
	public static final int D_PLAYER_CRASH = (D_BASE_CODE + 1);
	public static final int D_VIDEO_FROZEN = (D_BASE_CODE + 2);
	
	/**
	 * Starts from the default text and overwrites it only when a case matches. A code with no
	 * case, such as a base value like 2000 or an unrelated number like 9999, returns "Unknown
	 * error".
	 */
	public static String getDescription(int errorCode) {
		String errorDescription = "Unknown error";
		switch (errorCode) {
		case E_BANDWIDTH_ALLOCATION_ERROR:
			errorDescription = "Bandwidth Allocation error";
			break;
		case E_LOCATION_LOOKUP_ERROR:
			errorDescription = "Location Lookup Error. The MIDs provided are invalid";
			break;
		case E_BAD_REQUEST:
			errorDescription = "Bad Request";
			break;
		case E_MEDIA_PLAYER_NOT_SUPPORTED:
			errorDescription = "MediaPlayer Not Supported";
			break;
		case E_PURCHASE_REQUIRED:
			errorDescription = "Purchase required to play this media";
			break;
		case E_DEVICE_BLACKLISTED:
			errorDescription = "Device is Blacklisted";
			break;
		case E_DRM_INIT_FAILED:
			errorDescription = "DRM Initialization error";
			break;
		case W_MEDIA_PLAYER_NOT_FULLY_SUPPORTED:
			errorDescription = "MediaPlayer not fully supported";
			break;
		case W_NETWORK_TIMEOUT:
			errorDescription = "Media service not available at this time. Please try again.";
			break;
		case W_SOME_MEDIAURI_LOAD_FAILED:
			errorDescription = "Some Media URI failed to load.";
			break;
		case D_PLAYER_CRASH:
			errorDescription = "Player is not responsive.";
			break;
		case D_VIDEO_FROZEN:
			// As the last case, it falls out of the switch without needing a break.
			errorDescription = "Video Frozen";
		}
		return errorDescription;
	}
}
