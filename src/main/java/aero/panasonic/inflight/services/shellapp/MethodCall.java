package aero.panasonic.inflight.services.shellapp;

/**
 * One call from the page: the method name (for example "ifapi.avod.play"), its arguments as the
 * text of a JSON object (null or empty when there are none), the UID the page gave the call, and
 * the web view the call came from.
 */
class MethodCall {

	private final String mMethod;
	private final String mArguments;
	private final String mUid;
	private final ShellAppWebView mCallingWebView;

	MethodCall(String method, String arguments, String uid, ShellAppWebView callingWebView) {
		mMethod = method;
		mArguments = arguments;
		mUid = uid;
		mCallingWebView = callingWebView;
	}

	public String getMethod() {
		return mMethod;
	}

	public String getArguments() {
		return mArguments;
	}

	public String getUid() {
		return mUid;
	}

	public ShellAppWebView getCallingWebView() {
		return mCallingWebView;
	}
}
