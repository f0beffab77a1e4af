package aero.panasonic.inflight.services.mediaplayer;

/**
 * A utility class to map request code to a request string and vice versa.
 * 
 *          MEDIA_MANAGER_REQ_LOAD:  Load command from Media Manager service
 *          MEDIA_MANAGER_REQ_STOP:  Stop command from Media Manager service
 *          MEDIA_MANAGER_REQ_REALLOC: BW realloc request for Media Manage service
 *          MEDIA_MANAGER_REQ_LOOKUP: Lookup request for Media Manage service
 */

class MediaManagerRequestType {

	protected static final String S_MEDIA_MANAGER_REQ_LOAD = "load";
	protected static final String S_MEDIA_MANAGER_REQ_STOP = "stop";
	protected static final String S_MEDIA_MANAGER_REQ_REALLOC = "realloc";
	protected static final String S_MEDIA_MANAGER_REQ_LOOKUP = "lookup";

	/**
	 * Codes run from 1 to 4. getRequestCode returns 0 for an unknown string, so no request uses 0.
	 */
	protected static final int MEDIA_MANAGER_REQ_LOAD = 1;
	protected static final int MEDIA_MANAGER_REQ_STOP = 2;
	protected static final int MEDIA_MANAGER_REQ_REALLOC = 3;
	protected static final int MEDIA_MANAGER_REQ_LOOKUP = 4;

	/**
	 * Given a request code return the request string
	 * 
	 * @param reqCode
	 * @return request string, empty for an unknown code
	 */
	protected static String getRequestString(int reqCode) {
		// Unknown codes return this empty string.
		String result = new String();
		switch (reqCode) {
		case MEDIA_MANAGER_REQ_LOAD:
			result = S_MEDIA_MANAGER_REQ_LOAD;
			break;
		case MEDIA_MANAGER_REQ_STOP:
			result = S_MEDIA_MANAGER_REQ_STOP;
			break;
		case MEDIA_MANAGER_REQ_REALLOC:
			result = S_MEDIA_MANAGER_REQ_REALLOC;
			break;
		case MEDIA_MANAGER_REQ_LOOKUP:
			result = S_MEDIA_MANAGER_REQ_LOOKUP;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Given a request string return the request code.
	 * 
	 * @param req
	 * @return request code, 0 for an unknown string
	 */
	protected static int getRequestCode(String req) {
		// req must not be null. Matching is exact and case sensitive, so "Load" gives 0.
		int result = 0;

		if (req.compareTo(S_MEDIA_MANAGER_REQ_LOAD) == 0) {
			result = MEDIA_MANAGER_REQ_LOAD;
		} else if (req.compareTo(S_MEDIA_MANAGER_REQ_STOP) == 0) {
			result = MEDIA_MANAGER_REQ_STOP;
		} else if (req.compareTo(S_MEDIA_MANAGER_REQ_REALLOC) == 0) {
			result = MEDIA_MANAGER_REQ_REALLOC;
		} else if (req.compareTo(S_MEDIA_MANAGER_REQ_LOOKUP) == 0) {
			result = MEDIA_MANAGER_REQ_LOOKUP;
		}

		return result;
	}
}
