/*
 * Routes method calls from a web view's JavaScript to a native video player. The public call
 * matches the MethodCall's method string against the METHODS enum, parses its argument string as a
 * JSON object and passes both to the private call. The private call checks for a player and a
 * player_id, reads and converts the keys each method needs, and forwards to the IAvod held in
 * mAvod. Getters hand their result back as a string, and every other method returns null. One
 * instance is kept in sSelf; setMediaViewGroup must run before any call can reach the player, and
 * destroy clears the instance so the next getInstance builds a new one.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared by all callers through getInstance; the constructor is private.
 */
class IfApiAvodBridge extends BaseBridgeImplementor {

	private static final String TAG = IfApiAvodBridge.class.getSimpleName();
	
	/**
	 * Stays null until setMediaViewGroup runs, and destroy sets it back to null; while it is null
	 * the private call refuses every method.
	 */
	private IAvod mAvod;
	/**
	 * Handed to each Avod that setMediaViewGroup creates; destroy sets it to null.
	 */
	private IJsCallbacks mCallbackListener;
	/**
	 * Holds the instance that getInstance returns; destroy clears it so a later getInstance builds
	 * a fresh bridge.
	 */
	private static IfApiAvodBridge sSelf;
	private Activity mActivity;

	/**
	 * Enumeration of all the methods registered against the AVOD plugin.
	 */
	private enum METHODS {
		IFAPI_AVOD_LOAD("ifapi.avod.load"),
		IFAPI_AVOD_PLAY("ifapi.avod.play"),
		IFAPI_AVOD_PAUSE("ifapi.avod.pause"),
		IFAPI_AVOD_REMOVE("ifapi.avod.remove"),
		IFAPI_AVOD_HIDE("ifapi.avod.hide"),
		IFAPI_AVOD_SHOW("ifapi.avod.show"),
		IFAPI_AVOD_STOP("ifapi.avod.stop"),
		IFAPI_AVOD_UPADTE_VIEW_PORT("ifapi.avod.updateViewport"),
		IFAPI_AVOD_CONFIGURE_GUI("ifapi.avod.configureGUI"),
		IFAPI_AVOD_PLAYLIST_GET_INFO("ifapi.avod.playlistGetInfo"),
		IFAPI_AVOD_PLAYLIST_GET_CURRENT_ITEM_INDEX("ifapi.avod.playlistGetCurrentItemIndex"),
		IFAPI_AVOD_PLAYLIST_ADD_ITEM_BY_MEDIA_URI("ifapi.avod.playlistAddItemByMediaURI"),
		IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_MEDIA_URI("ifapi.avod.playlistRemoveItemByMediaURI"),
		IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_INDEX("ifapi.avod.playlistRemoveItemByIndex"),
		IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_INDEX("ifapi.avod.playlistPlayItemByIndex"),
		IFAPI_AVOD_PLAYLIST_PLAY_PREVIOUS("ifapi.avod.playlistPlayPrevious"),
		IFAPI_AVOD_PLAYLIST_PLAY_NEXT("ifapi.avod.playlistPlayNext"),
		IFAPI_AVOD_PLAYLIST_SET_REPEAT_MODE("ifapi.avod.playlistSetRepeatMode"),
		IFAPI_AVOD_PLAYLIST_GET_REPEAT_MODE("ifapi.avod.playlistGetRepeatMode"),
		IFAPI_AVOD_PLAYLIST_SET_SHUFFLE_MODE("ifapi.avod.playlistSetShuffle"),
		IFAPI_AVOD_PLAYLIST_GET_SHUFFLE_MODE("ifapi.avod.playlistGetShuffle"),
		IFAPI_AVOD_GET_VOLUME("ifapi.avod.getVolume"),
		IFAPI_AVOD_SET_VOLUME("ifapi.avod.setVolume"),
		IFAPI_AVOD_GET_CURRENT_TIME("ifapi.avod.getCurrentTime"),
		IFAPI_AVOD_GET_DURATION("ifapi.avod.getDuration"),
		IFAPI_AVOD_SEEK("ifapi.avod.seek"),
		IFAPI_AVOD_REQUEST_FULL_SCREEN("ifapi.avod.requestFullScreen"),
		IFAPI_AVOD_CANCEL_FULL_SCREEN("ifapi.avod.cancelFullScreen"),
		IFAPI_AVOD_GET_DISPLAY_STATE("ifapi.avod.getDisplayState"),
		IFAPI_AVOD_GET_SOUND_TRACK("ifapi.avod.getSoundtrack"),
		IFAPI_AVOD_SET_SOUND_TRACK("ifapi.avod.setSoundtrack"),
		IFAPI_AVOD_SUBTITE_GET_CODE("ifapi.avod.subtitleGetCode"),
		IFAPI_AVOD_SUBTITLE_SET_CODE("ifapi.avod.subtitleSetCode"),
		IFAPI_AVOD_SHOW_NATIVE_CONTROLS("ifapi.avod.showNativeControls"),
		IFAPI_AVOD_HIDE_NATIVE_CONTROLS("ifapi.avod.hideNativeControls");

		private String mMethodName;

		METHODS(String methodName) {
			mMethodName = methodName;
		}

		public String getMethodName() {
			return mMethodName;
		}
	}
	
	
	/**
	 * Fills sMethods with each constant's method string, in declaration order.
	 */
	private IfApiAvodBridge(IJsCallbacks callbackListener, Activity activity) {
		sMethods = new String[METHODS.values().length];
		for (int i = 0; i < METHODS.values().length; i++) {
			sMethods[i] = METHODS.values()[i].getMethodName();
		}
		
		mCallbackListener = callbackListener;
		mActivity =activity;
		
	}
	
	/**
	 * Gains the {@link IfApiAvodBridge} for communication between the Shell App
	 * AVOD plugin and the native API.
	 */
	public static IfApiAvodBridge getInstance(IJsCallbacks callbackListener, Activity activity) {
		if (sSelf == null) {
			sSelf = new IfApiAvodBridge(callbackListener, activity);
		}
		return sSelf;
	}
	
	/**
	 * The player is torn down before the references are dropped; any exception is logged and not
	 * rethrown.
	 */
	public  void destroy(){
		
		try {
			if (mAvod != null) {
				mAvod.destroy();
			}
			mAvod = null;
			sSelf = null;
			sMethods = null;
			mCallbackListener = null;
		} catch (Exception e) {
			Log.e(TAG, "Error while destroying IfapiAvodBridge. "+e.getMessage());
		}
		
	}

	/**
	 * Builds a new Avod from the current listener and activity each time it is called, replacing
	 * whatever mAvod held.
	 */
	public void setMediaViewGroup(ViewGroup mediaViewGroup) {
		mAvod = new Avod(mediaViewGroup, mCallbackListener, mActivity);
	}
	
	/**
	 * Scans the constants linearly and returns null when no name matches; a null method string
	 * throws, and the public call catches and logs that.
	 */
	private METHODS methodLookUp(MethodCall call) {
		METHODS methodCode = null;
		for (METHODS method : METHODS.values()) {
			if (call.getMethod().equals(method.getMethodName())) {
				methodCode = method;				
				break;
			}
		}
		return methodCode;
	}
	
	/**
	 * Overwritten with the player_id of every call that passes the argument checks.
	 */
	String playerId = null;

	@Override
	protected String call(MethodCall methodCall, Handler webviewHandler) {
		String returnVal = null;
		try {
			METHODS method = methodLookUp(methodCall);
			if (method != null) {
				JSONObject jsonArgs = null;
				//Some calls like play/pause does not require any parameters
				if(methodCall.getArguments() != null && !methodCall.getArguments().isEmpty())		
					jsonArgs = new JSONObject(methodCall.getArguments());
				// Empty or missing arguments leave jsonArgs null, and the private call then rejects
				// it, because every method (play and pause included) still needs player_id.
				returnVal = call(method, jsonArgs,webviewHandler);
			}  else {
				Log.e(TAG,
						"Error: could not find method : " + methodCall.getMethod());
			}
		} catch (Exception e) {
			Log.exception(e);
		}

		return returnVal;
	}

	/**
	 * Runs two checks before the switch: a player must exist and player_id must be present; either
	 * failure logs and returns null.
	 */
	private String call(METHODS method, JSONObject jsonArgs, Handler webviewHandler) {
		String returnVal = null;
		int len;

		if (mAvod == null) {
			Log.e(TAG,
					"Error: You must initialise the mediaViewGroup before you can use the IfApi, "
							+ method + " not executed");
			return returnVal;
		}

		if ((jsonArgs == null) || (!jsonArgs.has("player_id"))) {
			Log.e(TAG, "A player_id must be supplied to method "
					+ method.getMethodName());
			return returnVal;
		}

		// optString turns any value into text, so a numeric player_id of 3 becomes "3".
		playerId = jsonArgs.optString("player_id");

		switch (method) {
		// mediaURIs, viewport and mediaPlayerType are required; autoplay, JSONObject,
		// soundtrack_code, subtitle_code and ppv_token are optional.
		case IFAPI_AVOD_LOAD:
			if ((jsonArgs.has("mediaURIs") == false)
					|| (jsonArgs.has("viewport") == false)
					|| (jsonArgs.has("mediaPlayerType") == false)) {
				Log.e(TAG,
						"Error: AVOD.load called with illegal arguments - not executing");
				break;
			}

			// convert a json array to a string array
			JSONArray mediaURIs;
			String[] mediaUriStrings = null;
			try {
				mediaURIs = jsonArgs.optJSONArray("mediaURIs");
				// If mediaURIs is not an array, mediaUriStrings stays null and load still runs with
				// it. A JSONException mid-loop leaves the remaining slots null.
				if (mediaURIs != null) {
					len = mediaURIs.length();
					mediaUriStrings = new String[len];
					for (int i = 0; i < mediaURIs.length(); i++) {
						Log.v(TAG, "MediaURI getString in ifApiAvodBridge: "
								+ mediaURIs.getString(i));
						mediaUriStrings[i] = mediaURIs.getString(i);
						Log.v(TAG, "MediaURI in ifApiAvodBridge: "
								+ mediaUriStrings[i]);
					}				

					
				}

			} catch (JSONException e) {
				Log.exception(e);
			}

			// Convert a json array to an int array
			JSONArray viewportJsonArray;
			// Each element goes through toString and Integer.valueOf, so 10 and "10" both give 10.
			// An element of 10.5 yields "10.5", whose NumberFormatException escapes this catch,
			// reaches the public call's catch, and load never runs.
			int[] viewportCoords = null;
			try {
				viewportJsonArray = jsonArgs.optJSONArray("viewport");
				if (viewportJsonArray != null) {
					len = viewportJsonArray.length();
					viewportCoords = new int[len];
					for (int i = 0; i < len; ++i) {
						viewportCoords[i] = Integer.valueOf(viewportJsonArray.get(i)
								.toString());
					}
				}

			} catch (JSONException e) {
				Log.exception(e);
			}

			String mediaPlayerType = jsonArgs.optString("mediaPlayerType");

			// Defaults to false when the key is missing or cannot be read as a boolean.
			boolean autoplay = jsonArgs.optBoolean("autoplay", false);
			// The skin is read from the key named "JSONObject"; the literal text "null" is treated
			// the same as a missing value.
			String skinJson = jsonArgs.optString("JSONObject", null);
			if (skinJson == null || (skinJson.equalsIgnoreCase("null"))) {
				skinJson = null;
			}

			// A missing soundtrack is passed as an empty string, whereas a missing, empty or
			// "null" subtitle below is passed as null.
			String soundtrackCode = jsonArgs.optString("soundtrack_code", "");

			String subtitleCode = jsonArgs.optString("subtitle_code", null);
			if (subtitleCode == null || (subtitleCode.equalsIgnoreCase("null") || subtitleCode.isEmpty())) {
				subtitleCode = null;
			}

			// A missing ppv_token becomes an empty string rather than null.
			String ppvToken = jsonArgs.optString("ppv_token", "");

			mAvod.load(playerId, mediaUriStrings, viewportCoords, mediaPlayerType, autoplay,
					ppvToken, skinJson, soundtrackCode, subtitleCode, webviewHandler);
			break;

		case IFAPI_AVOD_PLAY:
			mAvod.play(playerId);
			break;

		case IFAPI_AVOD_PAUSE:
			mAvod.pause(playerId);
			break;
			
		case IFAPI_AVOD_REMOVE:
			mAvod.remove(playerId);
			break;

		case IFAPI_AVOD_HIDE:
			mAvod.hide(playerId);
			break;

		case IFAPI_AVOD_SHOW:
			mAvod.show(playerId);
			break;

		case IFAPI_AVOD_STOP:
			mAvod.stop(playerId);
			break;

		case IFAPI_AVOD_UPADTE_VIEW_PORT:

			Log.v(TAG, "AVOD.updateViewport called..");
			// Only the viewport key is required; the conversion below follows the same rules as in
			// load.
			if ((jsonArgs.has("viewport") == false)) {
				Log.e(TAG,
						"Error: AVOD.updateViewport called with illegal arguments - not executing");
				break;
			}

			int[] viewport = null;
			try {
				viewportJsonArray = jsonArgs.optJSONArray("viewport");
				if (viewportJsonArray != null) {
					len = viewportJsonArray.length();
					viewport = new int[len];
					for (int i = 0; i < len; ++i) {
						viewport[i] = Integer.valueOf(viewportJsonArray.get(i)
								.toString());
					}
				}

			} catch (JSONException e) {
				Log.exception(e);
			}

			mAvod.updateViewport(playerId, viewport);
			break;

		case IFAPI_AVOD_CONFIGURE_GUI:
			// A missing, empty or "null" value all reach configureGUI as null.
			String inputJson = jsonArgs.optString("JSONObject", null);
			if (inputJson == null || (inputJson.isEmpty()) || (inputJson.equalsIgnoreCase("null"))) {
				inputJson = null;
			}
			mAvod.configureGUI(playerId, inputJson);
			break;

		case IFAPI_AVOD_PLAYLIST_GET_INFO:
			Log.w(TAG,"Getting playListInfo ");
			// The returned strings are packed into a JSON array, so {"a","b"} becomes ["a","b"]; a
			// null result leaves returnVal null.
			String[] returnArray = mAvod.playlistGetInfo(playerId);
			if (returnArray != null)
			{
				JSONArray jsonArray = new JSONArray();
				for(String s:returnArray){
					jsonArray.put(s);
					Log.w(TAG,"Getting playListInfo "+ s);
				}
				returnVal = jsonArray.toString();
				
			}else
				Log.e(TAG,"Error while getting playListInfo(). returned null");
			break;

		case IFAPI_AVOD_PLAYLIST_GET_CURRENT_ITEM_INDEX:
			
			// The index is returned as decimal text, for example 2 becomes "2".
			returnVal = String.valueOf(mAvod.playlistGetCurrentItemIndex(playerId));
			break;

		case IFAPI_AVOD_PLAYLIST_ADD_ITEM_BY_MEDIA_URI:
			if (jsonArgs.has("mediaURIs") == false) {
				Log.e(TAG,
						"Error: AVOD.addItemByMediaURI called with illegal arguments - not executing");
				break;
			}
			// A missing or non-numeric index becomes -1.
			int index = jsonArgs.optInt("index", -1);
			
			String mediaURIarray[] = null;
			try {
				// convert the json array to a string array
				mediaURIs = jsonArgs.optJSONArray("mediaURIs");
				if (mediaURIs != null) {
					len = mediaURIs.length();
					mediaURIarray = new String[len];
					for (int i = 0; i < len; ++i) {
						// Uses toString on each element, so a numeric entry such as 5 is passed on
						// as "5".
						mediaURIarray[i] = mediaURIs.get(i).toString();
					}
				}
			} catch (JSONException e) {
				Log.exception(e);
			}

			mAvod.playlistAddItemByMediaURI(playerId, mediaURIarray, index);
			break;

		case IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_MEDIA_URI:
			if (jsonArgs.has("mediaURI") == false) {
				Log.e(
						TAG,
						"Error: AVOD.playlistRemoveItemByMediaUri called with illegal arguments - not executing");
				break;
			}

			// optString turns whatever mediaURI holds into text.
			String mediaUri = jsonArgs.optString("mediaURI");
			mAvod.playlistRemoveItemByMediaURI(playerId, mediaUri);
			break;

		case IFAPI_AVOD_PLAYLIST_REMOVE_ITEM_BY_INDEX:
			if (jsonArgs.has("index") == false) {
				Log.e(
						TAG,
						"Error: AVOD.playlistRemoveItemByIndex called with illegal arguments - not executing");
				break;
			}

			// The key is known to exist, but a value that cannot be read as a number still becomes
			// 0.
			int mediaIndex = jsonArgs.optInt("index");
			mAvod.playlistRemoveItemByIndex(playerId, mediaIndex);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_ITEM_BY_INDEX:
			if (jsonArgs.has("index") == false) {
				Log.e(
						TAG,
						"Error: AVOD.playItemByIndex called with illegal arguments - not executing");
				break;
			}

			// Same rule as above: a non-numeric index becomes 0 before it reaches the player.
			int itemIndex = jsonArgs.optInt("index");
			mAvod.playlistPlayItemByIndex(playerId, itemIndex);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_PREVIOUS:
			mAvod.playlistPlayPrevious(playerId);
			break;

		case IFAPI_AVOD_PLAYLIST_PLAY_NEXT:
			mAvod.playlistPlayNext(playerId);
			break;

		case IFAPI_AVOD_REQUEST_FULL_SCREEN:
			mAvod.requestFullScreen(playerId);
			break;
			
		case IFAPI_AVOD_CANCEL_FULL_SCREEN:
			mAvod.cancelFullScreen(playerId);
			break;

		case IFAPI_AVOD_GET_DISPLAY_STATE:
			returnVal = mAvod.getDisplayState(playerId);
			break;

		case IFAPI_AVOD_GET_VOLUME:
			// getVolume is called twice here, once for the log and once for the return value.
			Log.v(TAG,
					"Volume level returned: "
							+ String.valueOf(mAvod.getVolume(playerId)));
			returnVal = String.valueOf(mAvod.getVolume(playerId));
			break;

		case IFAPI_AVOD_SET_VOLUME:
			if (jsonArgs.has("level") == false) {
				Log.e(TAG,
						"Error: AVOD.setVolume called with illegal arguments - not executing");
				break;
			}

			// A level that cannot be read as a number becomes NaN.
			double level = jsonArgs.optDouble("level");
			mAvod.setVolume(playerId, level);
			break;

		case IFAPI_AVOD_GET_CURRENT_TIME:
			returnVal = String.valueOf(mAvod.getCurrentTime(playerId));
			break;

		case IFAPI_AVOD_GET_DURATION:
			returnVal = String.valueOf(mAvod.getDuration(playerId));
			break;
			
		case IFAPI_AVOD_SEEK:
			if (jsonArgs.has("seconds") == false) {
				Log.e(TAG,
						"Error: AVOD.seek called with illegal arguments - not executing");
				break;
			}
			// A fractional value is truncated, so 12.7 seeks to 12 seconds; a non-numeric value
			// becomes 0.
			int seconds = jsonArgs.optInt("seconds");
			mAvod.seek(playerId, seconds);
			break;

		case IFAPI_AVOD_GET_SOUND_TRACK:
			returnVal = mAvod.getSoundTrack(playerId);
			break;

		case IFAPI_AVOD_SET_SOUND_TRACK:
			if(jsonArgs.has("code")==false){
				Log.e(TAG,"Error: AVOD.setSoundTrack() called with illegal arguments - not executing");
				break;
			}
			// optString turns whatever the code key holds into text before it reaches the player.
			String code = jsonArgs.optString("code");
			mAvod.setSoundTrack(playerId, code);
			break;

		case IFAPI_AVOD_PLAYLIST_SET_REPEAT_MODE:
			if(jsonArgs.has("mode") == false){
				Log.e(TAG, "Error: AVOD.setRepeatMode() called with illegal arguments - not executing");
				break;
			}
			// The mode is passed on as text without checking it against any set of allowed values.
			String repeatMode = jsonArgs.optString("mode");
			mAvod.playlistSetRepeatMode(playerId,repeatMode);
			break;

		case IFAPI_AVOD_PLAYLIST_GET_REPEAT_MODE:
			returnVal = String.valueOf(mAvod.playlistGetRepeatMode(playerId));
			break;
			
		case IFAPI_AVOD_PLAYLIST_SET_SHUFFLE_MODE:
			if(jsonArgs.has("value") == false){
				Log.e(TAG, "Error: AVOD.seShuffleMode() called with illegal arguments - not executing");
				break;
			}
			// Accepts a boolean or the text "true"/"false"; any other value becomes false.
			boolean shuffleMode = jsonArgs.optBoolean("value");
			mAvod.playlistSetShuffleMode(playerId,shuffleMode);
			break;
			
		case IFAPI_AVOD_PLAYLIST_GET_SHUFFLE_MODE:
			returnVal = String.valueOf(mAvod.playlistGetShuffleMode(playerId));
			break;

		case IFAPI_AVOD_SUBTITE_GET_CODE:
			returnVal = mAvod.getSubtitle(playerId);
			break;

		case IFAPI_AVOD_SUBTITLE_SET_CODE:
			if(jsonArgs.has("code")==false){
				Log.e(TAG,"Error: AVOD.subtitleSetCode() called with illegal arguments - not executing");
				break;
			}
			String subCode = jsonArgs.optString("code");
			// Empty text and the text "null" both clear the subtitle by passing null.
			if (subCode == null || subCode.equalsIgnoreCase("null") || subCode.isEmpty()) {
				subCode = null;
			}
			mAvod.setSubtitle(playerId, subCode);
			break;
			
		case IFAPI_AVOD_SHOW_NATIVE_CONTROLS:
			mAvod.showNativeControls(playerId);
			break;
			
		case IFAPI_AVOD_HIDE_NATIVE_CONTROLS:
			mAvod.hideNativeControls(playerId);
			break;


		}

		return returnVal;
	}

	/**
	 * Needs setMediaViewGroup to have run first; unlike pause(), it does not check mAvod.
	 */
	public void reset() {
		mAvod.reset();

	}

	/**
	 * Passes the scale straight to the player; needs mAvod to be set, as reset does.
	 */
	public void scaleMediaView(float scale) {
		mAvod.scaleMediaView(scale);
		
	}

	/**
	 * Reads the asset player_controls.json line by line and joins the lines with no separator
	 * between them. If opening or reading fails, it returns whatever was read so far, which may be
	 * an empty string.
	 */
	public static String readDefaultFile(Context context) {
	    String line = null;
	    BufferedReader reader = null;
	    StringBuilder contents = new StringBuilder();
	 
	    try {
	        reader = new BufferedReader(new InputStreamReader(context.getAssets().open("player_controls.json")));
	        while((line = reader.readLine()) != null) {
	            contents.append(line);
	        }
	    }catch (IOException e) {
	        e.printStackTrace();
	    }finally {
	        if (reader!= null) {
	            try {
	                reader.close();
	            }catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return contents.toString();
	}

	/**
	 * Reads the same player_controls.json asset in the same way as readDefaultFile and gives the
	 * same result.
	 */
	public static String readConfigureFile(Context context) {
	    String line = null;
	    BufferedReader reader = null;
	    StringBuilder contents = new StringBuilder();
	 
	    try {
	        reader = new BufferedReader(new InputStreamReader(context.getAssets().open("player_controls.json")));
	        while((line = reader.readLine()) != null) {
	            contents.append(line);
	        }
	    }catch (IOException e) {
	        e.printStackTrace();
	    }finally {
	        if (reader!= null) {
	            try {
	                reader.close();
	            }catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return contents.toString();
	}

	/**
	 * Forwards to the player with no null check, so setMediaViewGroup must have run.
	 */
	public void orientationChange() {
		mAvod.orientationChange();
		
	}
	
	/**
	 * Forwards the mode to the player and, like orientationChange, needs mAvod to be set.
	 */
	public void setVideoFullScreenMode(VideoFullScreenOrientationMode videoPlaybackMode) {
		 mAvod.setVideoFullScreenMode(videoPlaybackMode);
	}

	/**
	 * The only lifecycle forwarder here that skips the call when no player exists.
	 */
	public void pause() {
		if (mAvod != null) 
		{
			mAvod.pauseVODPlayer();
		}		
	}

}
