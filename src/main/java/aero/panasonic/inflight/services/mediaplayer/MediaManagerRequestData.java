/*
 * Builds the URL of one request to the media manager service. The constructor stores the job's
 * request type, comma-joined URI and type lists, registered instances and PPV token. It also
 * overwrites static state that every instance shares: the device id, the base address read from a
 * system property with any http or https prefix removed, and SCHEME. getMMReqURL picks a query by
 * request type, refreshing the client capability first for load, lookup and realloc. formMMReqURL
 * builds the same queries from its arguments instead of the stored fields.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * MediaManagerRequest Data is a data structure holding all parameters related
 * to a query sent to the media manager. It exposes utility functions to help
 * make the right URL to the media manager service.
 * 
 */
class MediaManagerRequestData {

	private static final String MM_TAG_MEDIA_URI = "media_uri";

	public static final String MM_TAG_MEDIA_URIS = "media_uris";

	public static final String MM_TAG_MEDIA_TYPES = "media_types";

	private static final String MM_TAG_PARENT_MEDIA_URIS = "parent_uri";

	private static final String MM_TAG_MEDIA_URL = "media_url";

	private static final String MM_TAG_LOCATIONS = "locations";

	private static final String MM_TAG_BW_CODE = "bandwidth_allocation_code";

	private static final String MM_TAG_PPV_TOKEN = "ppv_token";

	private static final String MM_TAG_LOOKUP_CODE = "lookup_code";

	private static final String MM_TAG_BT = "bt";

	public static final String MM_TAG_REGISTERED_INSTANCES = "registered_instances";

	/**
	 * Static, like DeviceID and the base, so each new instance resets them for every instance. The
	 * scheme is https unless InFlight.IS_EMULATOR_VERSION is true.
	 */
	private static String SCHEME;

	int mJobID;
	int mReqType;
	/**
	 * Comma-joined strings, e.g. "a,b" and "video,video". For a stop request the type list becomes
	 * the deregister_instance value.
	 */
	String mReqURIList;
	String mReqURITypeList;

	String mRegisteredInstances;
	private DRMFactory drmObj = null;

	/**
	 * Stays null until getMMReqURL runs for a load, lookup or realloc request. Until then,
	 * concatenation writes the text "null" into client_capability.
	 */
	private String mCapability = null;
	/**
	 * A null token is concatenated as the text "null" in the ppv_token parameter.
	 */
	private String mPPVToken = null;

	/**
	 * Static, so every instance sees the MAC address read by the most recently constructed
	 * instance.
	 */
	private static String DeviceID = "";
	private static String MM_URL_MEDIA_MANAGER_BASE = "api.inflight.example/inflight/services/mm/v3/";
	private static String MM_URL_MEDIA_MANAGER_START_MSG = "?fn=start";
	private static String MM_URL_MEDIA_MANAGER_STOP_MSG = "?fn=stop";
	private static String MM_URL_MEDIA_MANAGER_LOOKUP_MSG = "?fn=lookup";

	String mMMReqURL;

	/**
	 * Initialize MediaManagerRequestData with a request type and request
	 * parameters
	 * 
	 * @param jobId
	 * @param reqType
	 * @param reqURIList
	 * @param reqURITypeList
	 * @param registeredInstances
	 * @param PPVToken
	 */
	protected MediaManagerRequestData(int jobId, int reqType,
			String reqURIList, String reqURITypeList,
			String registeredInstances, String PPVToken) {
		mJobID = jobId;
		mReqType = reqType;

		mReqURIList = reqURIList;
		mReqURITypeList = reqURITypeList;
		mRegisteredInstances = registeredInstances;

		drmObj = new DRMFactory();
		DeviceID = DeviceInfo.getMACAddress();

		mPPVToken = PPVToken;
		// The server's address, from the setting inflight.mediamanager.url; its scheme follows SCHEME.
		MM_URL_MEDIA_MANAGER_BASE = System.getProperty("inflight.mediamanager.url", "https://api.inflight.example/inflight/services/mm/v3/").replaceFirst("^https?://", "");

		// SCHEME has no initial value, so a URL formed before any construction would start with
		// "null".
		if (InFlight.IS_EMULATOR_VERSION != true) {
			SCHEME = "https://";
		} else {
			SCHEME = "http://";
		}

	}

	/**
	 * Uses its arguments in place of mReqURIList, mReqURITypeList and mRegisteredInstances. It
	 * reads mCapability as it stands and does not refresh it from drmObj.
	 */
	protected String formMMReqURL(int reqType, String registeredInstances,
			String mediaURI, String mediaType) {
		String mmReqURL = "";
		switch (reqType) {
		case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD:
			mmReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_START_MSG + "&ppv_token="
					+ mPPVToken + "&device_id=" + DeviceID
					+ "&client_capability=" + mCapability
					+ "&registered_instances=" + registeredInstances
					+ "&media_uris=" + mediaURI + "&media_types=" + mediaType;
			break;

		case MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC:
			mmReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_START_MSG + "&ppv_token="
					+ mPPVToken + "&device_id=" + DeviceID
					+ "&client_capability=" + mCapability
					+ "&registered_instances=" + registeredInstances
					+ "&media_uris=" + mediaURI + "&media_types=" + mediaType;
			break;

		case MediaManagerRequestType.MEDIA_MANAGER_REQ_STOP:
			mmReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_STOP_MSG + "&device_id=" + DeviceID
					+ "&deregister_instance=" + mediaType
					+ "&registered_instances=" + registeredInstances;
			break;

		case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP:
			mmReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_LOOKUP_MSG + "&device_id="
					+ DeviceID + "&client_capability=" + mCapability
					+ "&media_uris=" + mediaURI + "&media_types=" + mediaType;
			break;

		// An unknown request type returns the empty string.
		default:
			break;
		}
		return mmReqURL;
	}

	/**
	 * Returns the URL and also keeps it in mMMReqURL. For an unknown type the switch assigns
	 * nothing, so the previous value is returned, which is null if none was built.
	 */
	protected String getMMReqURL() {
		if (mReqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD
				|| mReqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP
				|| mReqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC) {
			// The capability is fetched again on every call, so each URL carries whatever
			// drmObj.getCapability() returns at that moment.
			mCapability = drmObj.getCapability();
		}

		switch (mReqType) {

		case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD:
		case MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC:
			// Load and realloc share one start URL, e.g. SCHEME + base +
			// "?fn=start&ppv_token=...&device_id=...&client_capability=...&registered_instances=...&media_uris=a,b&media_types=video,video".
			// Lookup leaves out ppv_token and registered_instances.
			mMMReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_START_MSG + "&ppv_token="
					+ mPPVToken + "&device_id=" + DeviceID
					+ "&client_capability=" + mCapability
					+ "&registered_instances=" + mRegisteredInstances
					+ "&media_uris=" + mReqURIList + "&media_types="
					+ mReqURITypeList;
			break;
		// A stop request sends no token, capability or media URIs, e.g. SCHEME + base +
		// "?fn=stop&device_id=...&deregister_instance=video&registered_instances=...".
		case MediaManagerRequestType.MEDIA_MANAGER_REQ_STOP:
			mMMReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_STOP_MSG + "&device_id=" + DeviceID
					+ "&deregister_instance=" + mReqURITypeList
					+ "&registered_instances=" + mRegisteredInstances;
			break;
		// Carries only device_id, client_capability, media_uris and media_types after
		// "?fn=lookup".
		case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP:
			mMMReqURL = SCHEME + MM_URL_MEDIA_MANAGER_BASE
					+ MM_URL_MEDIA_MANAGER_LOOKUP_MSG + "&device_id="
					+ DeviceID + "&client_capability=" + mCapability
					+ "&media_uris=" + mReqURIList + "&media_types="
					+ mReqURITypeList;
			break;
		default:
			break;
		}
		return mMMReqURL;
	}

}
