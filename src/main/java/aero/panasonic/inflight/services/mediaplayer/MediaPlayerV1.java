package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragment with no view of its own that wraps one MediaController. Nearly every public call
 * forwards to the controller. After onDestroy the controller is null, so those calls do nothing or
 * return a default.
 */
public class MediaPlayerV1 extends Fragment {
	private static final String TAG = MediaPlayerV1.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and holds the activity seen most recently, until
	 * that activity is destroyed. It is refreshed in onCreate and in onCreateView. remove() and
	 * getParentActivity() depend on it.
	 */
	protected static Activity self = null;
	private MediaController mMyMediaController;
	private MediaControlWidgets mMediaControlWidgets;
	private Context mClientAppContext;
	/**
	 * -1 means initialize() has not yet recorded a container id. onCreateView re-attaches the
	 * player view only once this is set.
	 */
	private int mParentContainer = -1;
	/**
	 * Records whether the last public call was pause() (true) or play() (false).
	 */
	private boolean mPauseAPI = false;
	private String mFragmentID;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClientAppContext = getActivity()
				.getApplicationContext();
		// With no arguments the ID is empty. remove() finds this fragment by that tag, so it must
		// match the tag used when the fragment was added.
		mFragmentID = (getArguments() != null) ? getArguments().getString(InFlight.FRAGMENT_INDEX) : "";
		mMyMediaController = new MediaController(mClientAppContext, mFragmentID);
		self = getActivity();
		// The retained instance keeps the same controller across configuration changes. onCreate
		// then does not run again, so self is also refreshed in onCreateView.
		setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView in MPV1");
		self = getActivity();
		// After a configuration change the new activity has a new view tree. The container is
		// looked up again by its saved id and the player view is re-added to it.
		if (mParentContainer > -1) {
			View viewContainer = getActivity().findViewById(
					mParentContainer);
			if (viewContainer != null) {
				Log.d(TAG, "View in MPV1: " + viewContainer.getId());
				Log.d(TAG, "View in MPV1: " + viewContainer);
				Log.v(TAG, "Setting ParentView from onCreateView in MPV1");
				if (mMyMediaController != null) {
					mMyMediaController.addMediaPlayerView(viewContainer);
				}
			}
		}
		// The player view lives in the client's container, never in a view owned by this fragment.
		return null;

	}

	public void onStop() {
		super.onStop();
		// Skipped while the activity is only being recreated, so playback continues across
		// rotation. AOD is never paused here and keeps playing in the background. Exceptions are
		// swallowed so that onStop still completes.
		if (!self.isChangingConfigurations() && mMyMediaController != null) {
			try {
				Log.v(TAG, "Activity pushed to background, pause the player");
				if (mMyMediaController.mPlayerTypeInt != MediaPlayerType.AOD
						.getMediaPlayerType()) {
					mMyMediaController.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void onResume() {
		super.onResume();
		Log.v(TAG, "View Orientation changed ");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "Destroying the View");
		if (mMyMediaController != null) {
			Log.v(TAG, "Removing View from Parent Container");
			mMyMediaController.removeMediaPlayerView();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// remove() failures are only logged, so the controller is still nulled. From then on every
		// guarded call becomes a no-op.
		if (mMyMediaController != null) {
			try {
				Log.d(TAG, "Callined remove in onDEstroy: " + mMyMediaController);
				mMyMediaController.remove();
			}catch(Exception e){
				Log.exception(e);
			}
		}
		Log.d(TAG, "Setting mMyMediaController to null");
		mMyMediaController = null;
		// A player removed from a live activity leaves it to the activity's other players.
		if (self == getActivity() && getActivity().isDestroyed()) {
			self = null;
		}
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Needs to be called to create Video View. Pass Mediaplayer type and the
	 * view where you want the video to render
	 * 
	 * @param playerType
	 * @param viewContainer
	 */
	
	public void initialize(MediaPlayerType playerType, Rect viewport,
			View skinView, View viewContainer) throws Exception {
		View skin = null;
		if (playerType == MediaPlayerType.AOD
				|| playerType == MediaPlayerType.VOD
				|| playerType == MediaPlayerType.TV
				|| playerType == MediaPlayerType.RADIO) {

			if (viewContainer == null) {
				throw (new MediaPlayerV1Exception(
						"IllegalArgumentException:ParentContainer cannot be null"));
			}
		} else {
			throw (new MediaPlayerV1Exception(
					"IllegalArgumentException: Not a valid MediaPlayerType"));
		}
		if (mMyMediaController != null) {
			if (skinView == null) {
				if (mMediaControlWidgets == null) {
					// The default widgets are created once and reused. The on-demand flag is fixed
					// by the type passed on the first call. A later call with another type keeps
					// the same widgets.
					boolean isOnDemand = (playerType == MediaPlayerType.VOD || playerType == MediaPlayerType.AOD);
					mMediaControlWidgets = new MediaControlWidgets(
							mClientAppContext, isOnDemand);
				}
				if(mMediaControlWidgets != null) {
					mMediaControlWidgets.setMediaPlayer(this);
				}
				skin = mMediaControlWidgets;
			} else {
				Log.v(TAG, "skin before setMediaPlayer: " + skinView);
				if (skinView instanceof BaseMediaPlayerControlWidgets) {
					((BaseMediaPlayerControlWidgets) skinView)
							.setMediaPlayer(this);
				}
				skin = skinView;
			}
		}
		try {

			if (mMyMediaController != null) {
				if (viewContainer != null) {
					Log.v(TAG, "MULTIPLAYER: Initializing mediaController: "
							+ mMyMediaController);
					mMyMediaController.initialize(
							playerType.getMediaPlayerType(), viewport, skin,
							viewContainer);
					// Kept so onCreateView can find the same container in a recreated activity.
					mParentContainer = viewContainer.getId();
					Log.v("In Initialize MPV1", "Activity " + getActivity()
							+ " parentContainer " + mParentContainer);
				}
			}
		} catch (MediaPlayerV1Exception e) {
			throw e;
		}
	}

	/**
	 * Ready will have a preloaded media which can be played any time.
	 * 
	 * @param mediaURI
	 */

	public void loadMedia(ArrayList<String> mediaURI, Boolean autoPlay)
			throws Exception {
		// A null list is rejected even when there is no controller. A null controller otherwise
		// makes the call a no-op.
		if (mediaURI == null) {
			throw (new MediaPlayerV1Exception(
					"IllegalArgumentException:mediaURI cannot be null"));

		} else if (mMyMediaController != null) {
			try {
				mMyMediaController.loadMedia(mediaURI, autoPlay, null);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Ready will have a preloaded media which can be played any time.
	 * 
	 * @param mediaURI
	 */

	private void loadMedia(ArrayList<String> mediaURI, Boolean autoPlay,
			String PPVToken) throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.loadMedia(mediaURI, autoPlay, PPVToken);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	public void loadMedia(ArrayList<String> mediaURI) throws Exception {
		if (mediaURI == null) {
			throw (new MediaPlayerV1Exception(
					"IllegalArgumentException:mediaURI cannot be null"));

		} else if (mMyMediaController != null) {
			try {
				mMyMediaController.loadMedia(mediaURI);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	private void loadMedia(ArrayList<String> mediaURI, String PPVToken)
			throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.loadMedia(mediaURI, PPVToken);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Loads media with the given custom attributes
	 * 
	 * @param mediaURI
	 * @param customAttrib
	 */

	public void loadMedia(ArrayList<String> mediaURI,
			MediaPlayerV1CustomAttrib customAttrib) throws Exception {
		if (mediaURI == null) {
			throw (new MediaPlayerV1Exception(
					"IllegalArgumentException:mediaURI cannot be null"));
		} else if (mMyMediaController != null) {
			try {

				// customAttrib is read here for logging, so it must not be null.
				Log.v(TAG,
						"MediaPlayerCustomAttributes: AutoPlay = "
								+ customAttrib.mAutoPlay + ", PPVToken = "
								+ customAttrib.param1
								+ ", SoundTrack code = "
								+ customAttrib.mSoundTrack
								+ ", Subtitle code = " + customAttrib.mSubtitle);

				mMyMediaController.loadMedia(mediaURI, customAttrib);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Play the player after specifying PPV Token
	 * 
	 * @param PPVToken
	 */

	private void play(String PPVToken) throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.play(PPVToken);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Play already loaded Media
	 */

	public void play() throws Exception {
		if (mMyMediaController != null) {
			try {
				mPauseAPI = false;
				mMyMediaController.play();
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Pause media in progress
	 */

	public void pause() throws Exception {
		if (mMyMediaController != null) {
			try {
				mPauseAPI = true;
				mMyMediaController.pause();
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Stop media
	 */

	public void stop() throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.stop();
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * seek the media to supplied time
	 * 
	 * @param seekToPos
	 */

	public void seek(int seekToPos) throws Exception {
		Log.v(TAG, "seek() called inside MediaPlayerV1:" + seekToPos);
		if (mMyMediaController != null) {
			try {
				Log.v(TAG, "seek() called inside MediaPlayerV1 1:" + seekToPos);
				mMyMediaController.seek(seekToPos);
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Returns total duration of media
	 * 
	 * @return duration
	 */

	public long getDuration() {
		long result = 0;
		if (mMyMediaController != null) {
			result = mMyMediaController.getDuration();
		}
		return result;
	}

	/**
	 * returns current playing time of playing media
	 * 
	 * @return current playing time of playing media
	 */

	public long getCurrentTime() {
		long result = 0;
		if (mMyMediaController != null) {
			result = mMyMediaController.getCurrentTime();
		}
		return result;
	}

	/**
	 * adds playlist item by ArrayList<String> of mediaURIList
	 * 
	 * @param mediaURIList
	 */

	public void playlistAddItemByMediaURI(ArrayList<String> mediaURIList) {
		if (mMyMediaController != null) {
			Log.v(TAG, "MPV1 PlaylistAdditebyMediaURI");
			mMyMediaController.playlistAddItemByMediaURI(mediaURIList);
		}
	}

	/**
	 * Add media at specified index using list of medias
	 * 
	 * @param mediaURIList
	 * @param indexToInsert
	 * @param ppvToken
	 */

	private void playlistAddItemByMediaURI(ArrayList<String> mediaURIList,
			int indexToInsert, String ppvToken) {
		if (mMyMediaController != null) {
			mMyMediaController.playlistAddItemByMediaURI(mediaURIList,
					indexToInsert, ppvToken);
		}
	}

	/**
	 * Add media at specified index using list of medias
	 * 
	 * @param mediaURIList
	 * @param indexToInsert
	 */

	public void playlistAddItemByMediaURI(ArrayList<String> mediaURIList,
			int indexToInsert) {
		if (mMyMediaController != null) {
			mMyMediaController.playlistAddItemByMediaURI(mediaURIList,
					indexToInsert, null);
		}
	}

	/**
	 * Add media using list of medias and PPV token
	 * 
	 * @param mediaURIList
	 * @param ppvToken
	 */

	private void playlistAddItemByMediaURI(ArrayList<String> mediaURIList,
			String ppvToken) {
		if (mMyMediaController != null) {
			mMyMediaController.playlistAddItemByMediaURI(mediaURIList, ppvToken);
		}
	}

	/**
	 * Play item in playlist by specified mediaURI
	 * 
	 * @param mediaURI
	 * @return true when success
	 */

	public boolean playlistPlayItemByMediaURI(String mediaURI) throws Exception {
		// Reports true when there is no controller, unlike the remove calls, which report false.
		boolean result = true;
		try {
			if (mMyMediaController != null) {
				result = mMyMediaController.playlistPlayItemByMediaURI(mediaURI);
			}
		} catch (MediaPlayerV1Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Play item in at index
	 * 
	 * @param index
	 * @return true if success
	 */

	public boolean playlistPlayItemByIndex(int index) throws Exception {
		// Defaults to true without a controller, as in playlistPlayItemByMediaURI.
		boolean result = true;
		try {
			if (mMyMediaController != null) {
				result = mMyMediaController.playlistPlayItemByIndex(index);
			}
		} catch (MediaPlayerV1Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Remove item from playlist at specified index
	 * 
	 * @param index
	 * @return true when success
	 */

	public boolean playlistRemoveItemByIndex(int index) {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.playlistRemoveItemByIndex(index);
		}
		return result;
	}

	/**
	 * Remove item from playlist of specified mediaURI
	 * 
	 * @param mediaURI
	 * @return true when success
	 */

	public boolean playlistRemoveItemByMediaURI(String mediaURI) {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.playlistRemoveItemByMediaURI(mediaURI);
		}
		return result;

	}

	/**
	 * Skip to next in playlist
	 */

	public void playlistPlayNext() throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.playlistPlayNext();
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Skip to previous in playlist
	 */

	public void playlistPlayPrevious() throws Exception {
		if (mMyMediaController != null) {
			try {
				mMyMediaController.playlistPlayPrevious();
			} catch (MediaPlayerV1Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Cancel Full Screen Mode
	 * 
	 * @return true if successful.
	 */

	public boolean cancelFullScreen() {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.cancelFullScreen();
		}
		return result;
	}

	/**
	 * Returns if the player is in Full Screen Mode
	 */
	public boolean isFullScreen() {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.isFullScreen();
		}
		return result;
	}

	/**
	 * Enables Full screen mode on Player
	 */

	public boolean requestFullScreen() {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.requestFullScreen();
		}
		return result;
	}

	/**
	 * Returns the current display state of the player
	 */
	public String getDisplayState() {
		String result = "";
		if (mMyMediaController != null) {
			result = mMyMediaController.getDisplayState();
		}
		return result;
	}

	/**
	 * Returns playlist repeat mode
	 */
	public int playlistGetRepeatMode() {
		int result = 0;
		if (mMyMediaController != null) {
			result = mMyMediaController.playlistGetRepeatMode();
		}
		return result;
	}

	/**
	 * SET the repeat mode.
	 * 
	 * @param repeatMode
	 */

	public void playlistSetRepeatMode(int repeatMode) {
		if (mMyMediaController != null) {
			mMyMediaController.playlistSetRepeatMode(repeatMode);
		}
	}

	/**
	 * Get the shuffle mode
	 */

	public boolean playlistGetShuffleMode() {
		boolean result = false;
		if (mMyMediaController != null) {
			result = mMyMediaController.playlistGetShuffleMode();
		}
		return result;
	}

	/**
	 * Set the shuffle mode
	 * 
	 * @param shuffleMode
	 */

	public void playlistSetShuffleMode(boolean shuffleMode) {
		if (mMyMediaController != null) {
			mMyMediaController.playlistSetShuffleMode(shuffleMode);
		}
	}

	/**
	 * Configures the GUI with the given skin view
	 * 
	 * @param skinView
	 */

	public void configureGui(View skinView) {
		// The skin is bound to this player even when the controller is already gone.
		if (skinView instanceof BaseMediaPlayerControlWidgets) {
			((BaseMediaPlayerControlWidgets) skinView).setMediaPlayer(this);
		}
		if (mMyMediaController != null) {
			mMyMediaController.configureGUI(skinView);
		}
	}

	/**
	 * returns ArrayList<String> of mediaURIs of playlist
	 * 
	 * @return ArrayList<String>
	 */

	public ArrayList<String> playlistGetInfo() {
		// Null, not an empty list, when there is no controller.
		ArrayList<String> mediaURIs = null;
		if (mMyMediaController != null) {
			mediaURIs = mMyMediaController.playlistGetInfo();
		}
		return mediaURIs;
	}

	public int playlistGetCurrentItemIndex() {
		// -1 when there is no controller.
		int currentItemIndex = -1;
		if (mMyMediaController != null) {
			currentItemIndex = mMyMediaController.playlistGetCurrentItemIndex();
		}
		return currentItemIndex;
	}

	public void show() {
		if (mMyMediaController != null) {
			mMyMediaController.show();
		}
	}

	public void hide() {
		if (mMyMediaController != null) {
			mMyMediaController.hide();
		}
	}

	public void setViewPort(Rect rect) {
		if (mMyMediaController != null) {
			mMyMediaController.setViewPort(rect);
		}
	}

	public boolean paused() {
		// With no controller the player counts as paused.
		boolean result = true;
		if (mMyMediaController != null) {
			result = mMyMediaController.paused();
		}
		return result;
	}

	/**
	 * The transaction runs on the UI thread of the static activity. commitAllowingStateLoss lets
	 * removal happen after the activity state has been saved. The fragment is found by
	 * mFragmentID.
	 */
	public void remove() throws Exception {
		Log.v(TAG, "Removeing MediaPlayerV1 fragment");
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentManager fragmentManager = self.getFragmentManager();
				MediaPlayerV1 mediaPlayerV1 = 
						((MediaPlayerV1) fragmentManager.findFragmentByTag(mFragmentID));
				fragmentManager.beginTransaction()
						.remove(mediaPlayerV1).commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Unlike the other calls, these four assume a live controller. They may only be used between
	 * onCreate and onDestroy.
	 */
	public void setSoundTrack(String code) {
		mMyMediaController.setSoundTrack(code);
	}

	public String getSoundTrack() {
		return mMyMediaController.getSoundTrack();
	}

	public String getSubtitle() {
		return mMyMediaController.getSubtitle();
	}

	public void setSubtitle(String subtitleCode) {
		mMyMediaController.setSubtitle(subtitleCode);
	}

	public long buffered() {
		// 0 when there is no controller.
		return mMyMediaController != null ? mMyMediaController.buffered() : 0;
	}

	static Activity getParentActivity() {
		return self;
	}
}
