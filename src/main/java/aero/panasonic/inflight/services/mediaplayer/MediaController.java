/*
 * Drives one media player instance for an SDK caller and turns player, playlist and media-manager
 * callbacks into named events that are broadcast locally with the fragment id. A load binds to the
 * IFEService over Binder if needed, asks the media manager for media and bandwidth, fills the
 * playlist and registers this player with the service. Public calls are gated by the state
 * manager's ifValidAPICall and by mIsBWAllocated; without bandwidth, reAllocateBandwidth runs
 * first and OnReallocationComplete carries the play on. Decompression, PA and network-loss events
 * lock and pause the player, and a paused or locked player gives its bandwidth back after
 * STALLED_RETRY_TIME ms. Removal has two stages: remove() starts deallocation, and
 * OnDeallocationComplete or OnMediaManagerError then releases every collaborator.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.EventDetail;
import aero.panasonic.inflight.services.utils.FlightDataDecompressionEventDetail;
import aero.panasonic.inflight.services.utils.FlightDataPAEventDetail;
import aero.panasonic.inflight.services.utils.IIFEServiceAPI;
import aero.panasonic.inflight.services.utils.IMediaPlayerCallback;
import aero.panasonic.inflight.services.utils.ISystemEventCallback;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.MediaMetaData;
import aero.panasonic.inflight.services.utils.NetworkConnectivityEventDetail;
import aero.panasonic.inflight.services.utils.SystemV1Events;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own collaborators: initialize registers it with the player controller, the media
 * manager controller and the playlist manager, and setOnSDKEvents(this) makes it the first SDK
 * listener, so each sendSDKEventUpdate ends in onMediaPlayerEventUpdate and a local broadcast.
 */
class MediaController implements IMediaManagerEventListener,
		IMediaPlayerEventListener, IPlayListEventListener,
		IMediaPlayerSDKListener {

	private static final String TAG = MediaController.class.getSimpleName();

	/**
	 * Receivers of sendSDKEventUpdate. After teardown it is null, so later events are dropped
	 * instead of delivered.
	 */
	private ArrayList<IMediaPlayerSDKListener> mSDKEventListeners = null;
	/**
	 * Replaced by the list passed to OnMediaManagerWarning and handed out by getFailedURI; null
	 * after teardown.
	 */
	private ArrayList<String> mFailedURI = null;
	/**
	 * The state manager and the playlist manager come from the constructor and the two controllers
	 * from initialize. Teardown sets all four to null, which is why most methods check them first.
	 */
	protected MediaPlayerStateManager mMediaPlayerStateMgr = null;
	protected PlayListManager mPlayListManager = null;
	protected MediaPlayerController mMediaPlayerController = null;
	protected MediaManagerController mMediaManagerController = null;
	/**
	 * Posted on mMediaControllerHandler STALLED_RETRY_TIME ms after a stall, or after a
	 * reallocation that finishes while still at 4015; handleStatePlay and teardown remove it.
	 */
	protected ReallocThread mReallocThread = null;
	protected Context mAppContext = null;
	/**
	 * Derived from mPlayerTypeInt in initialize as "aod", "vod", "tv" or "radio" and passed to
	 * every media manager load, lookup and bandwidth call; a type matching none of them leaves it
	 * null.
	 */
	protected String mPlayerType = null;
	protected int mPlayerTypeInt = 0;
	/**
	 * this.hashCode(), set in initialize; it names this player to the service in subscribe,
	 * register, activatePlayer, updatePlayerBWStatus and unsubscribe.
	 */
	protected int mMyInstanceId = 0;

	private long mCurrentPosition = 0;
	private long mDuration = 0;
	private int mVolumeLevel = 0;

	/**
	 * Refreshed from the playlist's current index at the start of each playMedia, so it always
	 * matches the index the caller last selected.
	 */
	private MediaItem mCurrentMediaItem = null;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; each remote call checks
	 * it or runs only after a load that required it.
	 */
	private IIFEServiceAPI mService = null;

	/**
	 * Set when the player reports 4008 and read by handleStateStop, so the stop that follows a
	 * natural end advances the playlist rather than staying put.
	 */
	private boolean mPlaybackCompleted = false;
	protected boolean mIsInitializeInProgress = false;

	/**
	 * These two mark stop and pause calls made by the caller. Only then do handleStateStop and
	 * handleStatePaused emit STOP or PAUSE, and each flag is cleared as its event goes out; pauses
	 * made internally for locks stay silent.
	 */
	private boolean mPublicStopAPI = false;
	private boolean mPublicPauseAPI = false;
	private boolean mIsDeactivated = false;
	/**
	 * True after OnLoadComplete or OnReallocationComplete, false after deallocation or the delayed
	 * release. Each play path reads it to choose between playing now and reallocating first.
	 */
	private boolean mIsBWAllocated = false;
	/**
	 * Makes LOADED_DATA fire once per started item: playMedia clears it before each player play,
	 * and the first CAN_PLAY in onBufferingUpdate sets it.
	 */
	private boolean mLoadedDataSent = false;
	/**
	 * Tells playMedia(0) to resume rather than start the item again. handleLoadAPI and each 4006
	 * report clear it.
	 */
	private boolean mIsResumeRequired = false;
	/**
	 * The three lock sources. Each unlock branch clears only its own flag and unlocks the state
	 * manager only when the other two are off.
	 */
	private boolean mIsPAOn = false;
	private boolean mIsDecompressionOn = false;
	/**
	 * A removal of the item that is playing is deferred: playlistRemoveItemByIndex records the
	 * index here and stops the player, and handleStateStop removes it when 4010 arrives.
	 */
	private boolean isRemoveRequired;
	private int mCurrentIndexPlaying;
	/**
	 * Milliseconds, so 90 s; used both as the stall retry delay and as the delay before a paused
	 * or locked player gives back its bandwidth.
	 */
	protected static final int STALLED_RETRY_TIME = 90000;

	/**
	 * Load options: mAutoPlay, param1 (sent as the PPV token), mSoundTrack, mSubtitle and
	 * handleSystemEvents. loadMedia(list, attrib) replaces the whole object with the caller's own
	 * instance.
	 */
	private MediaPlayerV1CustomAttrib mCustomAttrib = null;

	/**
	 * OnMediaManagerError emits PLAYLIST_CHANGE only while this is false; initialize sets it to
	 * true.
	 */
	private boolean mFirstTimeLoad = true;
	/**
	 * Created with new Handler() in initialize, so it uses the looper of the thread that called
	 * initialize; the delayed bandwidth release and the stall retry run on that thread.
	 */
	protected Handler mMediaControllerHandler;
	/**
	 * The bandwidth release posted by the last pause or lock; handleStatePlay cancels it.
	 */
	private Runnable mPauseReleaseBW = null;

	/**
	 * Static, so remove and playMedia are serialized across every MediaController instance, not
	 * only within one.
	 */
	private static volatile Object objLock = new Object();

	/**
	 * Passed to createPlayer as the area the player is drawn into.
	 */
	protected Rect mMediaPlayerView = null;
	// 1 routes media manager calls through dummy() instead of the server
	private static int TEST_BENCH_SETUP = 0;

	/**
	 * The three system event types this player reacts to; the service is given their ordinals
	 * (mEnumToIntSystemEvents) on subscribe and unsubscribe.
	 */
	private ArrayList<SystemV1Events> mSystemEvents;
	private ArrayList<Integer> mEnumToIntSystemEvents;
	/**
	 * Set in onServiceConnected and cleared wherever unbindService is called, so a second unbind
	 * is skipped.
	 */
	private boolean isServiceBound = false;
	protected ArrayList<Integer> mMediaPlayerType;
	/**
	 * Built in initialize; bindToIfeService sets its component before each bind.
	 */
	private Intent mServiceIntent;
	/**
	 * A load made before the service is bound is kept here, and onServiceConnected replays it.
	 */
	private ArrayList<String> mMediaUriList;
	private boolean mFromLoadCall = false;
	/**
	 * 0 when play() started the request, 1 for the playlist calls. playMedia takes it to choose
	 * between resume and restart, and activatePlayerDone and OnReallocationComplete pass it on
	 * after their asynchronous step.
	 */
	private int mPlaylistAPI = 0;
	/**
	 * Recreated by every loadMedia overload, so autoplay, the replayed load and the
	 * post-reallocation play run on the thread that last called load.
	 */
	private Handler mCallerHandler = null;
	/**
	 * Cleared when autoplay is dropped because the player was at 4011 during a load; the PA-off
	 * branch checks it to start playback once the lock ends.
	 */
	private boolean mIsAutoPlayHonored = true;
	/**
	 * Set by remove() and read in OnDeallocationComplete, OnMediaManagerError and
	 * onServiceConnected to decide whether to tear down; playMedia does nothing while it is set.
	 */
	private boolean mIsRemoveCalled;
	
	private boolean mIsNetworkUnavailable;

	/**
	 * Creates only the parts that need no service or view: state manager, playlist manager and
	 * default attributes. The controllers, handler and service intent wait for initialize, so
	 * nearly all other calls need initialize first.
	 */
	protected MediaController(Context appContext, String fragmentId) {
		mAppContext = appContext;
		mFragmentID = fragmentId;
		mSDKEventListeners = new ArrayList<IMediaPlayerSDKListener>();
		mFailedURI = new ArrayList<String>();
		mMediaPlayerType = new ArrayList<Integer>();
		mMediaPlayerStateMgr = new MediaPlayerStateManager();
		mPlayListManager = new PlayListManager();
		mCustomAttrib = new MediaPlayerV1CustomAttrib();
		Log.v(TAG, "Setting mIsRemoveCalled to false");
		mIsRemoveCalled = false;
		DeviceInfo.setAppPrivatePath(mAppContext);
	}

	/**
	 * Service-side control of this player. It is handed to the service by register in
	 * OnLoadComplete and OnReallocationComplete, and the service uses it to switch the player
	 * between active and inactive.
	 */
	private final IMediaPlayerCallback.Stub mMediaPlayerCallback = new IMediaPlayerCallback.Stub() {

		@Override
		public void deactivatePlayer() throws RemoteException {
			Log.d(TAG, "Received deactivate player: " + mMyInstanceId);
			Log.v(TAG, "VIEWPORT: My callback stub is: " + mMediaPlayerCallback);
			// Nothing sets this back to false. After the first deactivation, every
			// activatePlayerDone takes the activateMediaPlayer branch.
			mIsDeactivated = true;
			if (null != mMediaPlayerStateMgr) {
				mMediaPlayerStateMgr
						.setMPActiveState(4018);
			}
			Log.d(TAG, "VIEWPORT: Deactivating: " + mMyInstanceId);
			if (null != mMediaPlayerController) {
				mMediaPlayerController.deactivateMediaPlayer();
			}

		}

		@Override
		public void activatePlayer() throws RemoteException {
			Log.d(TAG, "Received activate player: " + mMyInstanceId);
			Log.v(TAG, "VIEWPORT: My callback stub is: " + mMediaPlayerCallback);
			if (null != mMediaPlayerStateMgr) {
				mMediaPlayerStateMgr
						.setMPActiveState(4019);
			}
			Log.d(TAG, "VIEWPORT: Activating: " + mMyInstanceId);

			reAllocateBandwidth();
		}

		@Override
		public void unregisterPlayerDone() throws RemoteException {
		}

		@Override
		public void activatePlayerDone() throws RemoteException {
			Log.d(TAG, "Received activate player done:" + mMyInstanceId);

			Log.v(TAG, "VIEWPORT: My callback stub is: " + mMediaPlayerCallback);
			if (false == mIsDeactivated) {
				Log.v(TAG, "playMedia: " + mMyInstanceId);
				if (null != mMediaPlayerStateMgr) {
					mMediaPlayerStateMgr.toggleMPActiveState();
				}
				playMedia(mPlaylistAPI);
			} else if (mIsDeactivated) {
				Log.d(TAG, "Activate media player: " + mMyInstanceId);
				Log.v(TAG, "VIEWPORT: Activating: " + mMyInstanceId);
				if (null != mMediaPlayerController) {
					// A negative result from activateMediaPlayer is reported as an ERROR event
					// with the additional-software-required code.
					if (mMediaPlayerController.activateMediaPlayer() < 0) {
						Bundle extras = new Bundle();
						extras.putInt("code", MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED);
						sendSDKEventUpdate(MediaPlayerV1Events.ERROR, extras);
					}
				}

			}
		}

	};

	/**
	 * Receives the subscribed system events from the service; subscribe happens in
	 * onServiceConnected and unsubscribe in handleLoadAPI or teardown.
	 */
	private final ISystemEventCallback.Stub mSystemCallback = new ISystemEventCallback.Stub() {

		@Override
		public void onSystemEvent(List<EventDetail> eventDetailList)
				throws RemoteException {
			// Each detail in the list is handled in order; once teardown has nulled the state
			// manager the whole list is ignored.
			Log.v(TAG, "EventDetail list size: " + eventDetailList.size());
			if (null != mMediaPlayerStateMgr) {
				for (EventDetail eventDetail : eventDetailList) {
					Log.v(TAG, "Callback received with eventID: "
							+ eventDetail.myEventId);
					if (eventDetail.myEventId == SystemV1Events.DECOMPRESSION) {
						// The cast relies on myEventId naming the detail's subclass; the same
						// holds for the PA and network casts below.
						FlightDataDecompressionEventDetail myEventDetail = (FlightDataDecompressionEventDetail) eventDetail;
						Log.i(TAG, "System event decompression received");
						// Lock, then pause, then reschedule the release: the release is re-posted
						// on every lock, so the 90 s count starts again from the latest lock.
						if (myEventDetail.getState()) {
							Log.d(TAG,
									"decompression is ON. Pause the mediaPlayer and set the state to LOCKED");
							mIsDecompressionOn = true;
							if (null != mMediaPlayerStateMgr) {
								mMediaPlayerStateMgr.setStateLocked();
							}

							if (null != mMediaPlayerController) {
								mMediaPlayerController.pause();
							}

							if (null != mMediaControllerHandler) {
								// The earlier pending release is removed before it is replaced, so
								// only one is ever pending. When it runs it clears mIsBWAllocated
								// and tells the service; handleStatePlay removes it if playback
								// starts again first.
								mMediaControllerHandler.removeCallbacks(mPauseReleaseBW);
								mPauseReleaseBW = new Runnable() {
									public void run() {
										mIsBWAllocated = false;
										try {
											if (null != mService) {
												mService.updatePlayerBWStatus(mMyInstanceId);
											}
										} catch (RemoteException e) {
											Log.exception(e);
										}
									}
								};
								// With decompression on at 0 s and play reported at 40 s, the
								// release is removed and bandwidth is kept; with no play by 90 s,
								// the release runs and the next play must reallocate.
								mMediaControllerHandler.postDelayed(mPauseReleaseBW, STALLED_RETRY_TIME);
							}
						} else {
							if (myEventDetail.getState() == false) {
								Log.d(TAG,
										"decompression is OFF. set the state to Previous state");
								// Unlock only when this lock is the last one active. PA or a
								// network loss still on keeps the player locked, and only this lock
								// ends. A previous state of 4001 (set by
								// initialize and removal) skips the unlock. If the player was at
								// 4006 or 4007, it resumes directly while bandwidth is held.
								// Otherwise mIsResumeRequired makes playMedia resume rather than
								// restart once reallocation completes.
								if ((mMediaPlayerStateMgr
										.getMPPreviousState() != 4001)
										&& (!mIsPAOn) && (!mIsNetworkUnavailable) && (mIsDecompressionOn)) {
									mIsDecompressionOn = false;
									if (null != mMediaPlayerStateMgr) {
										mMediaPlayerStateMgr.setStateUnlocked();
										if (mMediaPlayerStateMgr
												.getMPCurrentState() == 4007
												|| mMediaPlayerStateMgr
														.getMPCurrentState() == 4006) {
											if (mIsBWAllocated) {
												if (null != mMediaPlayerController) {
													mMediaPlayerController
															.resume();
												}
											} else {
												mIsResumeRequired = true;
												reAllocateBandwidth();
											}
										}
									}
								} else {
									// The flag is cleared even when another lock keeps the player
									// locked, so the remaining lock's own off event can unlock it
									// later.
									mIsDecompressionOn = false;
								}
							}
						}
					} else if (eventDetail.myEventId == SystemV1Events.PA) {
						Log.i(TAG, "System event PA received");
						FlightDataPAEventDetail myPAEventDetail = (FlightDataPAEventDetail) eventDetail;

						// PA state is an int: 1 turns the lock on and 0 off; any other value
						// changes nothing.
						if (myPAEventDetail.getState() == 1) {
							mIsPAOn = true;
							Log.d(TAG,
									"PA is ON. Pause the mediaPlayer and set the state to LOCKED");
							if (null != mMediaPlayerStateMgr) {
								mMediaPlayerStateMgr.setStateLocked();
							}
							if (null != mMediaPlayerController) {
								mMediaPlayerController.pause();
							}
							if (null != mMediaControllerHandler) {
								mMediaControllerHandler.removeCallbacks(mPauseReleaseBW);
								mPauseReleaseBW = new Runnable() {
									public void run() {
										mIsBWAllocated = false;
										try {
											if (null != mService) {
												mService.updatePlayerBWStatus(mMyInstanceId);
											}
										} catch (RemoteException e) {
											Log.exception(e);
										}
									}
								};
								mMediaControllerHandler.postDelayed(mPauseReleaseBW, STALLED_RETRY_TIME);
							}
						} else {
							if (myPAEventDetail.getState() == 0) {
								// As for decompression: another lock still on ends the PA only.
								if ((mMediaPlayerStateMgr
										.getMPPreviousState() != 4001)
										&& (!mIsDecompressionOn) && (!mIsNetworkUnavailable) && (mIsPAOn)) {
									Log.d(TAG,
											"PA is OFF. set the state to Previous state");
									mIsPAOn = false;
									mMediaPlayerStateMgr.setStateUnlocked();
									if (mMediaPlayerStateMgr
											.getMPCurrentState() == 4007
											|| mMediaPlayerStateMgr
													.getMPCurrentState() == 4006) {
										if (mIsBWAllocated) {
											mMediaPlayerController.resume();
										} else {
											mIsResumeRequired = true;
											reAllocateBandwidth();
										}
									}
									// Autoplay dropped during a load under the lock (state 4004
									// with mIsAutoPlayHonored false) is replayed: mAutoPlay is
									// restored and play() is posted to the caller's handler.
									if ((mMediaPlayerStateMgr
											.getMPCurrentState() == 4004)
											&& (!mIsAutoPlayHonored)) {
										Log.v(TAG,
												"Starting playback after PA.");
										mCustomAttrib.mAutoPlay = true;
										mIsAutoPlayHonored = false;
										// mCallerHandler is null when no load has been made, and
										// then the deferred play is skipped.
										if (null != mCallerHandler) {
											mCallerHandler
													.post(new Runnable() {
														@Override
														public void run() {
															try {
																play();
															} catch (Exception e) {
																Log.e(TAG,
																		"Error while calling play after load after PA "
																				+ e.getMessage());
																Log.exception(e);
															}
														}
													});
										}
									}
								} else {
									mIsPAOn = false;
								}
							}
						}
					} else if (eventDetail.myEventId == SystemV1Events.LOCAL_NETWORK_AVAILABILITY) {
						Log.i(TAG,
								"System event LOCAL_NETWORK_AVAILABILITY received");
						NetworkConnectivityEventDetail myNCEventDetail = (NetworkConnectivityEventDetail) eventDetail;
						// Network events are handled only when not on the test bench. Losing the
						// network locks the player whatever PA and decompression say. Regaining it
						// unlocks only when neither of them is on, and otherwise ends the network
						// loss only. mIsNetworkUnavailable adds a
						// WAITING event to the PAUSE sent from handleStatePaused.
						if (0 == TEST_BENCH_SETUP) {
							// Losing the network locks and pauses the player and posts the delayed
							// bandwidth release, like the other two locks.
							if (myNCEventDetail.getState() == false) {
								mMediaPlayerStateMgr.setStateLocked();
								mMediaPlayerController.pause();
								mIsNetworkUnavailable = true;
								mMediaControllerHandler.removeCallbacks(mPauseReleaseBW);
								mPauseReleaseBW = new Runnable() {
									public void run() {
										mIsBWAllocated = false;
										try {
											if (null != mService) {
												mService.updatePlayerBWStatus(mMyInstanceId);
											}
										} catch (RemoteException e) {
											Log.exception(e);
										}
									}
								};
								mMediaControllerHandler.postDelayed(mPauseReleaseBW, STALLED_RETRY_TIME);
							} else if ((myNCEventDetail.getState())
									&& (!mIsPAOn) && (!mIsDecompressionOn)) {
								Log.d(TAG,
										"Network is Available. set the state to Previous state");
								mMediaPlayerStateMgr.setStateUnlocked();
								mIsNetworkUnavailable = false;
								if (mMediaPlayerStateMgr.getMPCurrentState() == 4007
										|| mMediaPlayerStateMgr
												.getMPCurrentState() == 4006) {
									if (mIsBWAllocated) {
										mMediaPlayerController.resume();
									} else {
										mIsResumeRequired = true;
										reAllocateBandwidth();
									}
								}
							} else {
								mIsNetworkUnavailable = false;
							}
						}
					}

				}
			}
		}

		@Override
		public void unSubscribeDone() throws RemoteException {
			Log.v(TAG, "Unsubscribe Done");
			if (!mCustomAttrib.handleSystemEvents
					&& null != mMediaPlayerStateMgr
					&& mMediaPlayerStateMgr.getMPCurrentState() == 4011) {
				mMediaPlayerStateMgr.setStateUnlocked();
			}
		}

	};

	
	/**
	 * Returns at once when the state is already 4002 or higher, so initialize is a no-op once the
	 * service has connected. Otherwise it creates the collaborators, wires the listeners, moves to
	 * 4001, binds to the service and creates the player view.
	 */
	protected void initialize(int playerType, Rect mediaPlayerView,
			View skin, View parentContainer) throws Exception {
		Log.v(TAG, "PlayerType is:" + playerType);
		if (parentContainer != null) {
			Log.d(TAG,
					"viewContainer is:" + parentContainer.toString());
		}
		Log.v(TAG, "skin is:" + skin);
		Log.v(TAG, "MediaController is:" + mMyInstanceId);
		if (null != mMediaPlayerStateMgr) {
			if (mMediaPlayerStateMgr.getMPCurrentState() >= 4002) {
				Log.d(TAG, "MULTIPLAYER: MediaController already initialised");
				return;
			}
			if (mMediaPlayerController == null) {
				mMediaPlayerController = new MediaPlayerController();
			}
			if (mMediaPlayerStateMgr.getMPCurrentState() != 4002) {
				mPlayerTypeInt = playerType;
				mMediaPlayerView = mediaPlayerView;
				setOnSDKEvents(this);
				// The instance id is this object's hash code; the service tells players apart by
				// it.
				mMyInstanceId = this.hashCode();
				mMediaManagerController = new MediaManagerController(
						mAppContext, mMyInstanceId);
				mReallocThread = new ReallocThread(this);
				// new Handler() takes the calling thread's looper, so initialize must run on a
				// thread with a Looper or this line throws.
				mMediaControllerHandler = new Handler();
				mServiceIntent = new Intent(
						"aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager");
				mFirstTimeLoad = true;
				if (null != mPlayListManager) {
					mPlayListManager.setOnPlayListEvents(this);
				}
				if (mMediaPlayerController != null) {
					mMediaPlayerController
							.setMediaPlayerEventListener(MediaController.this);
				}
				if (mMediaManagerController != null) {
					mMediaManagerController
							.setMediaManagerEventListener(MediaController.this);
				}
				mMediaPlayerStateMgr.setMPCurrentState(4001);
			}

			// Built before bindToIfeService below, because onServiceConnected iterates
			// mSystemEvents and subscribes with mEnumToIntSystemEvents.
			mSystemEvents = new ArrayList<SystemV1Events>();
			mSystemEvents.add(SystemV1Events.DECOMPRESSION);
			mSystemEvents.add(SystemV1Events.PA);
			mSystemEvents.add(SystemV1Events.LOCAL_NETWORK_AVAILABILITY);
			mEnumToIntSystemEvents = new ArrayList<Integer>();
			for (int i = 0; i < mSystemEvents.size(); i++) {
				mEnumToIntSystemEvents.add(mSystemEvents.get(i).ordinal());
			}
			if (null != mMediaPlayerStateMgr) {
				// ifValidAPICall(0) is the state manager's check for initialize; a rejected call
				// does nothing and throws nothing.
				if (mMediaPlayerStateMgr
						.ifValidAPICall(0)) {
					Log.v(TAG, "Initialize called");
					mIsInitializeInProgress = true;
					mFirstTimeLoad = true;
					// Maps the numeric type to the name the media manager expects; an unmatched
					// value leaves mPlayerType as before.
					if (playerType == MediaPlayerType.AOD
							.getMediaPlayerType()) {
						mPlayerType = "aod";
					} else if (playerType == MediaPlayerType.VOD
							.getMediaPlayerType()) {
						mPlayerType = "vod";
					} else if (playerType == MediaPlayerType.TV
							.getMediaPlayerType()) {
						mPlayerType = "tv";
					} else if (playerType == MediaPlayerType.RADIO
							.getMediaPlayerType()) {
						mPlayerType = "radio";
					}
					if (null != mMediaPlayerStateMgr) {
						mMediaPlayerStateMgr.initialize();
					}
					if (null != mPlayListManager) {
						mPlayListManager.initialize();
					}
					// Binding is asynchronous; the state reaches 4002 only in onServiceConnected,
					// and loads made before then are deferred.
					bindToIfeService();
					if (null != mMediaPlayerController) {
						mMediaPlayerController.initialize(skin);
					}
					if (null != mAppContext) {
						mMediaPlayerController.createPlayer(mAppContext,
								mMediaPlayerView, mPlayerTypeInt,
								parentContainer);
					}

				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
	}

	/**
	 * Looks for a service matching mServiceIntent in any installed package and binds to the first
	 * match; with no match it binds to the IFEService class in this app's own package.
	 */
	private void bindToIfeService() {
		PackageManager pkgManager = mAppContext.getPackageManager();
		List<ResolveInfo> intentServices = pkgManager.queryIntentServices(
				mServiceIntent, 0);
		if (intentServices != null && !intentServices.isEmpty()) {
			// A remote service was found; bind to it
			ResolveInfo info = intentServices.get(0);
			if (info != null) {
				String pkgName = info.serviceInfo.packageName;
				Log.v(TAG, "IFERemoteService Running off " + pkgName);
				mServiceIntent.setComponent(new ComponentName(pkgName,
						"aero.panasonic.inflight.services.utils.IFEService"));

			}
		} else {
			// Bind to local service
			mServiceIntent
					.setComponent(new ComponentName(
							mAppContext.getPackageName(),
							"aero.panasonic.inflight.services.utils.IFEService"));
		}
		// BIND_AUTO_CREATE starts the service if it is not running; the result arrives in
		// mConnection.
		mAppContext.bindService(mServiceIntent, mConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT
						| Context.BIND_IMPORTANT);
	}

	/**
	 * Finishes initialization on connection and starts removal on an unexpected disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "Service connected");
			mService = IIFEServiceAPI.Stub.asInterface(service);
			ArrayList<Integer> enumToInt = new ArrayList<Integer>();
			for (int i = 0; i < mSystemEvents.size(); i++) {
				enumToInt.add(mSystemEvents.get(i).ordinal());
			}
			try {
				Log.v(TAG, "VIEWPORT: Subscribing with instanceId: "
						+ mMyInstanceId);
				if (null != mService) {
					// Subscribes with the ordinals list built in initialize; a RemoteException is
					// logged and the connection still completes.
					mService.subscribe(mEnumToIntSystemEvents, mMyInstanceId,
							mSystemCallback);
				}
			} catch (RemoteException e) {
				Log.exception(e);
			}
			/**
			 * Initialization completes once the service is connected.
			 */
			mMediaPlayerStateMgr.setMPCurrentState(4002);
			isServiceBound = true;
			// A remove() that came before the connection tears down now.
			if (mIsRemoveCalled) {
				OnDeallocationComplete();
				return;
			}
			// Replay a load that was requested before the service was bound
			if(mFromLoadCall){
				mFromLoadCall = false;
				// loadMedia created mCallerHandler before it set mFromLoadCall, so the replayed
				// load runs on the thread that first called load.
				mCallerHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d(TAG, "Calling Load after service has connected. ");
							// Uses the overload that takes mCustomAttrib, so options set by
							// whichever overload deferred the load are kept; an exception here is
							// only logged.
							loadMedia(mMediaUriList, mCustomAttrib);
						} catch (Exception e) {
							Log.d(TAG, "Error occured while calling Load after service has connected. ");
						}	
					}
				});	
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "IFEService stopped unexpectedly: Call remove");
			try {
				remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v(TAG, "MediaController calling unbindService");
			if ((null != mAppContext) && (null != mConnection)
					&& (isServiceBound)) {
				mAppContext.unbindService(mConnection);
				isServiceBound = false;
			}
			mService = null;
			Log.v(TAG, "Service disconnected");
		}

	};

	/**
	 * Only starts removal. mIsRemoveCalled blocks further playMedia, and bandwidth is released
	 * only past 4002, when a load has happened. Fields are torn down later, in
	 * OnDeallocationComplete or OnMediaManagerError, once mIsRemoveCalled is seen there; with
	 * nothing loaded, OnDeallocationComplete runs at once, or on connection if not yet bound.
	 */
	protected void remove() throws Exception {
		// Shares objLock with playMedia, so a playMedia already running finishes before
		// mIsRemoveCalled is set, and any later one sees it and returns.
		synchronized (objLock) {

			if (null != mMediaPlayerStateMgr) {

				// ifValidAPICall(10) is the check for remove; a rejected call throws
				// IllegalStateException.
				if (mMediaPlayerStateMgr
						.ifValidAPICall(10)) {
					Log.v(TAG, "Calling MediaPlayerController remove");
					if (null != mMediaPlayerController) {
						mMediaPlayerController.remove();
					}
					Log.v(TAG, "Setting mIsRemoveCalled to true: " + this);
					mIsRemoveCalled = true;
					if (0 == TEST_BENCH_SETUP) {
						Log.v(TAG, "MediaManager deallocate: " + this);
						if ((mMediaManagerController != null)
								&& (mMediaPlayerStateMgr.getMPCurrentState() > 4002)) {
							mMediaManagerController.deallocateBW(mPlayerType);
						} else if (isServiceBound) {
							// Nothing loaded, so no bandwidth to give back: tear down now.
							OnDeallocationComplete();
						}
					} else {
						dummy(null, 2);
					}

				} else {
					MediaPlayerV1Exception
							.Throw("IllegalStateException");
				}
			}

		}
	}

	/**
	 * Unsubscribes from system events when the caller opted out, checks the state, drops empty
	 * URIs, moves to 4003 and asks the media manager to load; OnLoadComplete or
	 * OnMediaManagerError carries on from there.
	 */
	private void handleLoadAPI(ArrayList<String> mediaURIList)
			throws Exception {
		boolean hasMedia = false;
		String mediaURI = null;
		ArrayList<String> mediaURLList = new ArrayList<String>();
		Log.v(TAG, "In handleLoadAPI");
		Log.v(TAG, "The URI List is:");
		for (String mediaURIontheList : mediaURIList) {
			Log.v(TAG, mediaURIontheList);
		}
		try {
			if ((null != mService) && !mCustomAttrib.handleSystemEvents) {

				Log.v(TAG, "Unsubscribing systemV1 Events");
				mService.unsubscribe(mEnumToIntSystemEvents,
						mMyInstanceId, mSystemCallback);
			}
		} catch (RemoteException e) {
			Log.exception(e);
		}

		if (mMediaPlayerStateMgr != null) {
			// Allowed also at 4011, so a load can go ahead while the player is locked.
			if (mMediaPlayerStateMgr.ifValidAPICall(1)
					|| (mMediaPlayerStateMgr.getMPCurrentState() == 4011)) {
				Log.v(TAG, "Loading...");
				mIsResumeRequired = false;
				// Under the lock, autoplay is turned off and mIsAutoPlayHonored is cleared, so the
				// PA-off branch can start playback once PA ends.
				if ((mMediaPlayerStateMgr.getMPCurrentState() == 4011)
						&& (mCustomAttrib.mAutoPlay)) {
					Log.v(TAG, "Setting autoplay to false as PA is ON");
					mCustomAttrib.mAutoPlay = false;
					mIsAutoPlayHonored = false;
				}
				if (!mediaURIList.isEmpty()) {
					Log.v(TAG, "mediaURIList size:" + mediaURIList.size());
					// Empty strings are skipped. Example: ["a", "", "b"] loads ["a", "b"]; a list
					// of only empty strings loads nothing and leaves the state as it was, while an
					// empty list resets it to 4002.
					for (int index = 0; index < mediaURIList.size(); index++) {
						mediaURI = mediaURIList.get(index);
						Log.v(TAG, "Length of the string: " + mediaURI.length());
						if (mediaURI.length() != 0) {
							mediaURLList.add(mediaURIList.get(index));
							hasMedia = true;
						}
					}
					if (hasMedia) {
						Log.v(TAG, "Set state to Loading");
						if (mMediaPlayerStateMgr != null) {
							mMediaPlayerStateMgr
									.setMPCurrentState(4003);
						}
						if (TEST_BENCH_SETUP == 1) {
							dummy(mediaURLList, 0);
						} else {
							Log.v(TAG, "Calling MediaManager Load");
							if (null != mMediaManagerController) {
								Log.v(TAG, "PPVToken: "
										+ mCustomAttrib.param1);
							}
							// The token goes to the media manager before the load so the load
							// request can carry it.
							mMediaManagerController
									.setPPVToken(mCustomAttrib.param1);
							mMediaManagerController.loadMedia(mediaURLList,
									mPlayerType);
						}
					}
				} else {
					Log.w(TAG, "MediaURI list empty. Setting back to init");
					if (mMediaPlayerStateMgr != null) {
						mMediaPlayerStateMgr
								.setMPCurrentState(4002);
					}
				}

			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
	}

	private void dummy(ArrayList<String> mediaURLList, int functionToBeCalled) {
		ArrayList<MediaItem> mediaInfoList = new ArrayList<MediaItem>();

		MediaItem mediaInfo;
		if (mediaURLList != null) {
			int index = 0;
			for (String mediaURL : mediaURLList) {

				mediaInfo = new MediaItem(mediaURL,
						mediaURL, mediaURL, "",
						mCustomAttrib.mSoundTrack);
				ArrayList<MediaItem> mediaSubItemInfoList = new ArrayList<MediaItem>();
				mediaSubItemInfoList.add(mediaInfo);
				mediaSubItemInfoList.add(mediaInfo);
				mediaSubItemInfoList.add(mediaInfo);
				mediaInfo.setSubItems(mediaSubItemInfoList);

				mediaInfoList.add(index, mediaInfo);
				index++;
			}
		}
		Log.v(TAG, "MediaInfo list is:");
		for (MediaItem mediaItem : mediaInfoList) {
			Log.v(TAG, "Media URI is: " + mediaItem.getMediaUri());
		}
		if (functionToBeCalled == 0) {
			Log.v(TAG, "Dummy: Calling onLoadComplete");
			OnLoadComplete(mediaInfoList);
		} else if (functionToBeCalled == 1) {
			Log.v(TAG, "Dummy: Calling OnLookUpComplete");
			OnLookUpComplete(mediaInfoList);
		} else if (functionToBeCalled == 2) {
			Log.v(TAG, "Dummy: Calling onDeallocationComplete");
			OnDeallocationComplete();
		} else if (functionToBeCalled == 3) {
			Log.v(TAG, "Dummy: Calling onReallocationComplete");
			OnReallocationComplete();
		}

	}

	/**
	 * Each load overload stores its options, makes a Handler on the calling thread and either
	 * loads now or, before the service is bound, keeps the URIs and binds; onServiceConnected then
	 * replays the load.
	 */
	protected void loadMedia(ArrayList<String> mediaURIList, Boolean autoPlay,
			String PPVToken) throws Exception {

		mCustomAttrib.mAutoPlay = autoPlay;
		mCustomAttrib.param1 = PPVToken;
		mCallerHandler = new Handler();
		// Both are set in onServiceConnected, mService first, so the direct path waits for the
		// binding to finish.
		if (null != mService && isServiceBound) {
			handleLoadAPI(mediaURIList);
		} else {
			Log.d(TAG, "Load happened before service has bound ");
			mFromLoadCall = true;
			mMediaUriList = mediaURIList;
			bindToIfeService();
		}
	}

	/**
	 * Keeps the previous mCustomAttrib, so autoplay and token from an earlier load still apply.
	 */
	protected void loadMedia(ArrayList<String> mediaURIList) throws Exception {

		mCallerHandler = new Handler();
		if (null != mService && isServiceBound) {
			handleLoadAPI(mediaURIList);
		} else {
			Log.d(TAG, "Load happened before service has bound ");
			mFromLoadCall = true;
			mMediaUriList = mediaURIList;
			bindToIfeService();
		}
	}

	protected void loadMedia(ArrayList<String> mediaURIList, String PPVToken)
			throws Exception {

		mCustomAttrib.param1 = PPVToken;
		mCallerHandler = new Handler();
		if (null != mService && isServiceBound) {
			handleLoadAPI(mediaURIList);
		} else {
			Log.d(TAG, "Load happened before service has bound ");
			mFromLoadCall = true;
			mMediaUriList = mediaURIList;
			bindToIfeService();
		}
	}

	/**
	 * Replaces the attributes with the caller's object itself, so later changes the caller makes
	 * to it are seen here.
	 */
	public void loadMedia(ArrayList<String> mediaURIList,
			MediaPlayerV1CustomAttrib customAttrib) throws Exception {
		mCustomAttrib = customAttrib;
		mCallerHandler = new Handler();
		if (null != mService && isServiceBound) {
			handleLoadAPI(mediaURIList);
		} else {
			Log.d(TAG, "Load happened before service has bound ");
			mFromLoadCall = true;
			mMediaUriList = mediaURIList;
			bindToIfeService();
		}
	}

	/**
	 * Like play(), except that with bandwidth held it calls playMedia whenever the active state is
	 * not 4017, and it never sets mIsResumeRequired.
	 */
	protected void play(String PPVToken) throws Exception {

		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(2)) {
				Log.v(TAG, "Valid Play API");
				sendSDKEventUpdate(MediaPlayerV1Events.PLAY, null);
				mPlaylistAPI = 0;
				if (null != mMediaPlayerStateMgr) {
					if (mIsBWAllocated == false) {
						reAllocateBandwidth();
					} else {
						mPlaybackCompleted = false;
						if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
							mMediaPlayerStateMgr
									.setMPActiveState(4019);
							if (null != mService) {
								mService.activatePlayer(mMyInstanceId);
							}
						} else {
							playMedia(mPlaylistAPI);
						}
					}
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
	}

	/**
	 * Emits PLAY, then takes one of three paths: reallocate when no bandwidth is held, ask the
	 * service to activate when the active state is 4017, or call playMedia(0) when it is 4016.
	 */
	protected void play() throws Exception {

		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(2)) {
				Log.v(TAG, "Valid Play API");
				sendSDKEventUpdate(MediaPlayerV1Events.PLAY, null);
				mPlaylistAPI = 0;
				if (null != mMediaPlayerStateMgr) {

					if (mIsBWAllocated == false) {
						// Example: paused at 4009 for over 90 s, so the delayed release cleared
						// mIsBWAllocated. The flag set here matters because OnReallocationComplete
						// moves the state to 4004 before its playMedia(0), which then resumes only
						// because mIsResumeRequired is true.
						if (mMediaPlayerStateMgr.getMPCurrentState() == 4009) {
							mIsResumeRequired = true;

						}
						reAllocateBandwidth();
					} else {
						mPlaybackCompleted = false;
						// The service answers through activatePlayerDone, which then calls
						// playMedia.
						if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
							Log.d(TAG, "Activate Player: " + mMyInstanceId);
							mMediaPlayerStateMgr
									.setMPActiveState(4019);
							if (null != mService) {
								mService.activatePlayer(mMyInstanceId);
							}
						} else {
							if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
								Log.d(TAG, " Player active calling playMedia: "
										+ mMyInstanceId);
								playMedia(mPlaylistAPI);
							}
						}

					}
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
	}

	/**
	 * Unlike stop and seek, a pause the state manager rejects throws nothing. The PAUSE event is
	 * sent later by handleStatePaused, which sees mPublicPauseAPI.
	 */
	protected void pause() throws Exception {

		if ((mMediaPlayerStateMgr != null)
				&& (mMediaPlayerStateMgr
						.ifValidAPICall(3))) {
			mPublicPauseAPI = true;
			Log.v(TAG, "Calling mediaPlayerController pause");
			if ((null != mMediaPlayerController)
					&& (mMediaPlayerStateMgr.getMPActiveState() == 4016)) {
				mMediaPlayerController.pause();
			}
		}

	}

	/**
	 * ifValidAPICall(5) is the check for stop; the STOP event comes later from handleStateStop
	 * when the player reports 4010.
	 */
	protected void stop() throws Exception {

		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(5)) {
				mPublicStopAPI = true;
				Log.v(TAG, "Valid stop API");
				if ((null != mMediaPlayerController)
						&& (mMediaPlayerStateMgr.getMPActiveState() == 4016)) {
					mMediaPlayerController.stop();
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}

	}

	/**
	 * ifValidAPICall(4) is the check for seek; an inactive player ignores the call, and SEEKING
	 * and SEEKED arrive through onSeekStart and onSeekComplete.
	 */
	protected void seek(int seekToPos) throws Exception {
		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(4)) {
				Log.v(TAG, "Calling mediaPlayerController stop");
				if ((null != mMediaPlayerController)
						&& (mMediaPlayerStateMgr.getMPActiveState() == 4016)) {
					mMediaPlayerController.seek(seekToPos);
				}

			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}

	}

	/**
	 * 0 unless the player is active (4016); duration and current time are read live from the
	 * player controller.
	 */
	protected long getDuration() {
		long duration = 0;
		if ((null != mMediaPlayerController)
				&& (mMediaPlayerStateMgr.getMPActiveState() == 4016)) {
			duration = mMediaPlayerController.getDuration();
		}
		Log.v(TAG, "Duration is:" + duration);
		return duration;
	}

	protected long getCurrentTime() {
		long currentTime = 0;
		if ((null != mMediaPlayerController)
				&& (mMediaPlayerStateMgr.getMPActiveState() == 4016)) {
			currentTime = mMediaPlayerController.getCurrentTime();
		}
		Log.v(TAG, "currentTime is:" + currentTime);
		return currentTime;

	}

	/**
	 * -1 when the playlist manager is gone.
	 */
	protected int playlistGetCurrentItemIndex() {
		int currentItemIndex = -1;
		if (null != mPlayListManager) {
			currentItemIndex = mPlayListManager.playlistGetCurrentItemIndex();
		}
		Log.v(TAG, "current item index is:" + currentItemIndex);
		return currentItemIndex;
	}

	/**
	 * null when the playlist manager is gone.
	 */
	protected ArrayList<String> playlistGetInfo() {
		ArrayList<String> result = null;
		Log.v(TAG, "Get info from the playlist");
		if (null != mPlayListManager) {
			result = mPlayListManager.playlistGetInfo("mediaURI");
		}
		return result;
	}

	/**
	 * Shown only when active and ifValidAPICall(12) accepts it.
	 */
	protected void show() {
		Log.v(TAG, "Mediaplayer controller show");
		if ((mMediaPlayerStateMgr.getMPActiveState() == 4016)
				&& mMediaPlayerStateMgr.ifValidAPICall(
				12)) {
			mMediaPlayerController.show();
		}
	}

	/**
	 * Only VOD and TV players are paused and hidden, matched without regard to case; others are
	 * left visible.
	 */
	protected void hide() {
		Log.v(TAG, "Pause and hide the Mediaplayer: " + mPlayerType);
		if (mPlayerType.equalsIgnoreCase("VOD")
				|| mPlayerType.equalsIgnoreCase("TV")) {
			if (null != mMediaPlayerController
					&& ((mMediaPlayerStateMgr.getMPActiveState() == 4016) || (mMediaPlayerStateMgr
							.getMPActiveState() == 4011))) {
				mMediaPlayerController.pause();
			}
			if (null != mMediaPlayerController
					&& ((mMediaPlayerStateMgr.getMPActiveState() == 4016) || (mMediaPlayerStateMgr
							.getMPActiveState() == 4011))) {
				mMediaPlayerController.hide();
			}
		}
	}

	/**
	 * Reports paused (true) when there is no player controller.
	 */
	protected boolean paused() {
		boolean result = true;
		if (mMediaPlayerController != null) {
			result = mMediaPlayerController.paused();
		}
		Log.v(TAG, "Paused: " + result);
		return result;
	}

	private void handlePlaybackCompleted() {
		Log.v(TAG, "Playback completed");
		mPlaybackCompleted = true;
	}

	/**
	 * At 4011 only events go out: PAUSE, and WAITING as well while the network is lost. Any other
	 * pause emits PAUSE only if the caller asked for it and posts the release that gives back
	 * bandwidth after 90 s.
	 */
	private void handleStatePaused() {
		if (mMediaPlayerStateMgr.getMPCurrentState() == 4011) {
			sendSDKEventUpdate(MediaPlayerV1Events.PAUSE, null);
			if(mIsNetworkUnavailable){
				sendSDKEventUpdate(MediaPlayerV1Events.WAITING, null);
			}
		} else {
			if (mPublicPauseAPI) {
				sendSDKEventUpdate(MediaPlayerV1Events.PAUSE, null);
				mPublicPauseAPI = false;
			}

			mPauseReleaseBW = new Runnable() {
				public void run() {
					mIsBWAllocated = false;
					try {
						if (null != mService) {
							mService.updatePlayerBWStatus(mMyInstanceId);
						}
					} catch (RemoteException e) {
						Log.exception(e);
					}
				}
			};
			// Example: paused at 0 s and played at 60 s, handleStatePlay removes this release and
			// bandwidth stays held; played at 100 s, the release ran at 90 s and play()
			// reallocates first.
			mMediaControllerHandler.postDelayed(mPauseReleaseBW, STALLED_RETRY_TIME);
		}
	}

	/**
	 * Sends LOADED_META_DATA with the subtitle and soundtrack maps, then DURATION_CHANGE, then
	 * SEEK_RANGE_CHANGE and SEEK_DELAY_CHANGE, the last two with the same bundle.
	 */
	private void handleStatePrepared() {
		Map<String, String> subtitlemap = mMediaPlayerController
				.getSubtitleAll();
		Map<String, String> soundtrackmap = mMediaPlayerController
				.getSoundTrackAll();
		MediaMetaData mediametadata = new MediaMetaData(subtitlemap,
				soundtrackmap);
		Bundle metaData = new Bundle();
		metaData.putParcelable("internal1", mediametadata);
		sendSDKEventUpdate(MediaPlayerV1Events.LOADED_META_DATA, metaData);

		Bundle data = new Bundle();
		long duration = mMediaPlayerController.getDuration();
		data.putLong("duration", duration);
		sendSDKEventUpdate(MediaPlayerV1Events.DURATION_CHANGE, data);

		Bundle seekRangeData = new Bundle();
		long seekRange = mMediaPlayerController.getSeekRangeInfo();
		seekRangeData.putLong("seek_range_info", seekRange);

		sendSDKEventUpdate(MediaPlayerV1Events.SEEK_RANGE_CHANGE, seekRangeData);
		sendSDKEventUpdate(MediaPlayerV1Events.SEEK_DELAY_CHANGE, seekRangeData);

	}

	/**
	 * Leaving a stall (previous 4015) cancels the pending reallocation retry. Playing again
	 * within 90 s of a pause keeps the bandwidth.
	 */
	private void handleStatePlay() {

		if ((mMediaPlayerStateMgr != null)
				&& (mMediaPlayerStateMgr.getMPPreviousState() == 4015)) {
			mMediaControllerHandler.removeCallbacks(mReallocThread);
		}
		mMediaControllerHandler.removeCallbacks(mPauseReleaseBW);

		sendSDKEventUpdate(MediaPlayerV1Events.PLAYING, null);
	}

	/**
	 * A stop the caller asked for emits PAUSE then STOP. Any other stop that follows 4008 emits
	 * PAUSE and advances the playlist, and a removal deferred by playlistRemoveItemByIndex is
	 * carried out here.
	 */
	private void handleStateStop() throws Exception {
		if (mPublicStopAPI) {
			sendSDKEventUpdate(MediaPlayerV1Events.PAUSE, null);
			sendSDKEventUpdate(MediaPlayerV1Events.STOP, null);
			mPublicStopAPI = false;
		} else {
			if (mPlaybackCompleted) {
				sendSDKEventUpdate(MediaPlayerV1Events.PAUSE, null);
				try {
					Log.d(TAG, "Playback completed. Play next track");
					playNextTrackFromTheList();
				} catch (Exception e) {
					// Any failure while advancing is rethrown as IllegalStateException, which
					// onMPStateUpdate logs.
					MediaPlayerV1Exception
							.Throw("IllegalStateException");
				}
			}
			if (isRemoveRequired) {
				isRemoveRequired = false;
				Log.d(TAG, "Remove item from the list");
				if (null != mPlayListManager) {
					// Uses the index recorded when the removal was requested, not the current
					// index.
					mPlayListManager.playlistRemoveItemByIndex(
							mCurrentIndexPlaying);
				}
			}
		}
	}

	/**
	 * Emits STALLED and schedules mReallocThread after 90 s. If reallocation finishes while still
	 * at 4015, OnReallocationComplete posts it again, so the retries repeat every 90 s until
	 * handleStatePlay cancels them.
	 */
	private void handleStateStalled() {

		sendSDKEventUpdate(MediaPlayerV1Events.STALLED, null);
		if (0 == TEST_BENCH_SETUP) {
			mMediaControllerHandler.postDelayed(mReallocThread,
					STALLED_RETRY_TIME);
		}
	}

	/**
	 * Advances the index first; ENDED is sent for a natural end only when the new index is valid.
	 * An invalid index is left for playlistPlayMedia, which treats it as the end of the list.
	 */
	private void playNextTrackFromTheList() throws Exception {
		int currentItemIndex = mPlayListManager.advanceCurrentItemIndex();

		Log.v(TAG, "Calling playlist Play with index: " + currentItemIndex);
		if (mPlaybackCompleted) {
			mPlaybackCompleted = false;
			if (mPlayListManager.isValidIndex(currentItemIndex)) {
				sendSDKEventUpdate(MediaPlayerV1Events.ENDED, null);
			}
		}
		playlistPlayMedia(currentItemIndex);
	}

	/**
	 * playlist 0 comes from play() and resumes when paused (4009) or when mIsResumeRequired is
	 * set. Any other value always starts the current item with LOAD_START. mLoadedDataSent is
	 * reset so LOADED_DATA fires once per start.
	 */
	private void playMedia(int playlist) {
		synchronized (objLock) {
			if (!mIsRemoveCalled) {
				if (null != mPlayListManager) {
					int currentItemIndex = mPlayListManager
							.playlistGetCurrentItemIndex();

					Log.v(TAG, "Current media index: " + currentItemIndex);

					mCurrentMediaItem = mPlayListManager
							.playlistGetInfo(currentItemIndex);
				}
				// playlist 0 may resume; any other value starts the item from the beginning.
				if (playlist == 0) {
					if ((mCurrentMediaItem != null)
							&& (mMediaPlayerStateMgr != null)
							&& (mMediaPlayerStateMgr != null)) {
						if ((mMediaPlayerStateMgr.getMPCurrentState() != 4009)
								&& (mIsResumeRequired == false)) {
							sendSDKEventUpdate(MediaPlayerV1Events.LOAD_START,
									null);
							Log.d(TAG, "Calling MediaPlayerplay with media url "
									+ mCurrentMediaItem.getSimpleMediaUrl());
							if (null != mMediaPlayerController) {
								mLoadedDataSent = false;
								// A negative result from the player means it cannot play the item;
								// an ERROR event with the additional-software code is sent instead
								// of throwing.
								if (mMediaPlayerController
										.play(mCurrentMediaItem) < 0) {
									Bundle extras = new Bundle();
									extras.putInt("code", MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED);
									sendSDKEventUpdate(MediaPlayerV1Events.ERROR,
											extras);
								}
							}

						} else {
							Log.d(TAG,
									"Calling MediaPlayer resume with media url "
											+ mCurrentMediaItem
													.getSimpleMediaUrl());
							if (null != mMediaPlayerController) {
								mMediaPlayerController.resume();
							}
						}
					}
				} else {
					if ((mCurrentMediaItem != null)
							&& (mMediaPlayerStateMgr != null)) {
						if (mMediaPlayerStateMgr != null) {
							sendSDKEventUpdate(MediaPlayerV1Events.LOAD_START,
									null);
						}
						Log.d(TAG, "Calling MediaPlayerplay with media url "
								+ mCurrentMediaItem.getSimpleMediaUrl());
						if (null != mMediaPlayerController) {
							mLoadedDataSent = false;
							if (mMediaPlayerController.play(mCurrentMediaItem) < 0) {
								Bundle extras = new Bundle();
								extras.putInt("code", MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED);
								sendSDKEventUpdate(MediaPlayerV1Events.ERROR,
										extras);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Items are added asynchronously: the media manager looks the URIs up and OnLookUpComplete
	 * hands the results to the playlist.
	 */
	protected void playlistAddItemByMediaURI(ArrayList<String> mediaURIList) {

		if (TEST_BENCH_SETUP == 1) {
			dummy(mediaURIList, 1);
		} else {
			Log.v(TAG, "Calling MediaManager lookup");
			if (null != mMediaManagerController) {
				mMediaManagerController.lookUpMedia(mediaURIList, mPlayerType);
			}
		}

	}

	protected void playlistAddItemByMediaURI(ArrayList<String> mediaURIList,
			int index, String ppvToken) {

		if (null != mPlayListManager) {
			Log.v(TAG, "Calling playlistAddItemByMediaURI setIndexPosition: "
					+ index);
			// Sets the insert position before the lookup so OnLookUpComplete adds the items there.
			mPlayListManager.playlistSetIndexPositionToAdd(index);
		}
		if (TEST_BENCH_SETUP == 1) {
			dummy(mediaURIList, 1);
		} else {
			Log.v(TAG, "Calling MediaManager lookup");
			if (null != mMediaManagerController) {
				mMediaManagerController.lookUpMedia(mediaURIList, mPlayerType);
			}
		}
	}

	protected void playlistAddItemByMediaURI(ArrayList<String> mediaURIList,
			String ppvToken) {

		if (TEST_BENCH_SETUP == 1) {
			dummy(mediaURIList, 1);
		} else {
			Log.v(TAG, "Calling MediaManager lookup");
			if (null != mMediaManagerController) {
				mMediaManagerController.lookUpMedia(mediaURIList, mPlayerType);
			}
		}
	}

	/**
	 * Removing the current item while at 4006, 4007 or 4009 stops the player and defers the
	 * removal to handleStateStop, returning true before the item is gone; any other case removes
	 * at once and returns the playlist's result.
	 */
	protected boolean playlistRemoveItemByIndex(int index) {
		boolean result = false;
		if (null != mPlayListManager) {
			mCurrentIndexPlaying = mPlayListManager
					.playlistGetCurrentItemIndex();
		}
		Log.v(TAG, "Current item index that is playing: "
				+ mCurrentIndexPlaying);
		if (mMediaPlayerStateMgr != null) {
			if ((mMediaPlayerStateMgr.getMPCurrentState() == 4006)
					|| (mMediaPlayerStateMgr.getMPCurrentState() == 4007)
					|| (mMediaPlayerStateMgr.getMPCurrentState() == 4009)) {
				if (mCurrentIndexPlaying == index) {
					isRemoveRequired = true;
					result = true;
					Log.d(TAG,
							"Stop required. Remove the item when the STOPPED event comes");
					if (null != mMediaPlayerController) {
						mMediaPlayerController.stop();
					}
				} else {
					Log.d(TAG, "Calling playlist Manager remove");
					if (null != mPlayListManager) {
						result = mPlayListManager.playlistRemoveItemByIndex(index);
					}
				}
			} else {
				Log.d(TAG, "Calling playlist Manager remove");
				if (null != mPlayListManager) {
					result = mPlayListManager.playlistRemoveItemByIndex(index);
				}
			}
		}
		return result;
	}

	/**
	 * isMediaURIExists gives the index, and that value is passed on as it is even when the URI is
	 * not found.
	 */
	protected boolean playlistRemoveItemByMediaURI(String mediaURI) {
		boolean result = false;
		if (mediaURI != null) {
			int indexPosition = -1;
			Log.v(TAG, "Media URI to be removed: " + mediaURI);
			if (null != mPlayListManager) {
				indexPosition = mPlayListManager.isMediaURIExists(mediaURI);
			}
			Log.v(TAG, "Index to be removed: " + indexPosition);
			result = playlistRemoveItemByIndex(indexPosition);
		}
		return result;
	}

	/**
	 * A URI not in the playlist returns false without touching playback. Otherwise it follows
	 * play(): reallocate, ask the service to activate, or call playMedia(1) when active.
	 */
	protected boolean playlistPlayItemByMediaURI(String mediaURI)
			throws Exception {
		boolean result = true;
		int mediaIndexToPlay = 0;
		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(11)) {
				Log.v(TAG, "Play by MediaURI: " + mediaURI);
				mPlaylistAPI = 1;
				if (null != mPlayListManager) {
					mediaIndexToPlay = mPlayListManager
							.isMediaURIExists(mediaURI);
				}
				Log.v(TAG, "Index to play: " + mediaIndexToPlay);
				if (mediaIndexToPlay != -1) {
					if (null != mPlayListManager) {
						if (mPlayListManager
								.playlistSetCurrentItemIndex(mediaIndexToPlay)) {
							if (mIsBWAllocated == false) {
								reAllocateBandwidth();
							} else {
								if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
									Log.d(TAG, "Activate Player: "
											+ mMyInstanceId);
									mMediaPlayerStateMgr
											.setMPActiveState(4019);
									if (null != mService) {
										mService.activatePlayer(mMyInstanceId);
									}
								} else {
									if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
										Log.d(TAG,
												" Player active calling playMedia: "
														+ mMyInstanceId);
										playMedia(mPlaylistAPI);
									}
								}
							}
						} else {
							result = false;
							Log.e(TAG, "Invalid index");
						}
					}
				} else {
					result = false;
					Log.e(TAG, "Invalid index");
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
		return result;
	}

	/**
	 * -1 or an index the playlist rejects returns false. Unlike the URI version, with bandwidth
	 * held it calls playMedia whenever the active state is not 4017.
	 */
	protected boolean playlistPlayItemByIndex(int index) throws Exception {
		boolean result = true;
		int mediaIndexToPlay = 0;
		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(11)) {
				mediaIndexToPlay = index;
				mPlaylistAPI = 1;
				Log.v(TAG, "Play by index: " + mediaIndexToPlay);
				if (mediaIndexToPlay != -1) {
					if (null != mPlayListManager) {
						if (mPlayListManager
								.playlistSetCurrentItemIndex(mediaIndexToPlay)) {
							if (mIsBWAllocated == false) {
								reAllocateBandwidth();
							} else {
								Log.v(TAG, "Play media");
								if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
									Log.d(TAG,
											"Activate Player playlistPlayItemByIndex: "
													+ mMyInstanceId);
									mMediaPlayerStateMgr
											.setMPActiveState(4019);
									if (null != mService) {
										mService.activatePlayer(mMyInstanceId);
									}
								} else {
									playMedia(mPlaylistAPI);
								}
							}
						} else {
							result = false;
							Log.e(TAG, "Invalid index");
						}
					}
				} else {
					result = false;
					Log.e(TAG, "Invalid index");
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
		return result;
	}

	/**
	 * Moves to the given index and plays it through the same bandwidth and activation gate as
	 * play(). An index the playlist rejects while at 4010 counts as the end: PLAYLIST_END and
	 * ENDED are sent, and with repeat mode 0 bandwidth is given back.
	 */
	private void playlistPlayMedia(int currentMediaIndex) throws Exception {

		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr
					.ifValidAPICall(11)) {
				if (null != mPlayListManager) {
					if (mPlayListManager
							.playlistSetCurrentItemIndex(currentMediaIndex)) {
						sendSDKEventUpdate(MediaPlayerV1Events.PLAY, null);
						mPlaylistAPI = 1;
						if (null != mMediaPlayerStateMgr) {
							if (mIsBWAllocated == false) {
								reAllocateBandwidth();
							} else {
								if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
									Log.d(TAG, "Activate Player: "
											+ mMyInstanceId);
									mMediaPlayerStateMgr
											.setMPActiveState(4019);
									if (null != mService) {
										mService.activatePlayer(mMyInstanceId);
									}
								} else {
									if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
										Log.d(TAG,
												" Player active calling playMedia: "
														+ mMyInstanceId);
										playMedia(mPlaylistAPI);
									}
								}
							}
						}
					} else {
						if (mMediaPlayerStateMgr.getMPCurrentState() == 4010) {
							sendSDKEventUpdate(
									MediaPlayerV1Events.PLAYLIST_END, null);
							sendSDKEventUpdate(MediaPlayerV1Events.ENDED, null);
							if (0 == TEST_BENCH_SETUP) {
								if (mPlayListManager
										.playlistGetRepeatMode() == 0) {
									Log.d(TAG, "Deallocate bandwidth");
									if (mMediaManagerController != null) {
										mMediaManagerController
												.deallocateBW(mPlayerType);
									}
								}
							} else {
								if (mPlayListManager
										.playlistGetRepeatMode() == 0) {
									Log.d(TAG, "dummy Deallocate bandwidth");
									dummy(null, 2);
								}
							}
						}
					}
				}
			} else {
				MediaPlayerV1Exception
						.Throw("IllegalStateException");
			}
		}
	}

	/**
	 * Asks for bandwidth for every URI in the playlist; the answer arrives in
	 * OnReallocationComplete, or in OnMediaManagerError on failure.
	 */
	private void reAllocateBandwidth() {
		if (TEST_BENCH_SETUP == 0) {
			Log.v(TAG, "Bandwidth deallcoated. Reallocate BW");
			if ((mMediaManagerController != null) && (mPlayListManager != null)) {
				mMediaManagerController.reallocateBW(mPlayListManager
						.playlistGetInfo("mediaURI"), mPlayerType);
			}
		} else {
			mPlaybackCompleted = false;
			dummy(null, 3);
		}
	}

	protected void playlistPlayNext() throws Exception {
		Log.v(TAG, "Playlist play next");
		playNextTrackFromTheList();
	}

	/**
	 * Steps the index back and plays through playlistPlayMedia; with no playlist manager it plays
	 * index 0.
	 */
	protected void playlistPlayPrevious() throws Exception {
		Log.v(TAG, "Playlist play prev");
		int currentItemIndex = 0;
		if (null != mPlayListManager) {
			currentItemIndex = mPlayListManager.decreaseCurrentItemIndex();
		}
		playlistPlayMedia(currentItemIndex);
	}

	/**
	 * Duplicates are not filtered, so a listener added twice gets each event twice.
	 */
	protected void setOnSDKEvents(IMediaPlayerSDKListener listener) {
		if (null != mSDKEventListeners) {
			Log.v(TAG, "Adding a listener");
			this.mSDKEventListeners.add(listener);
		}
	}

	protected ArrayList<String> getFailedURI() {
		return this.mFailedURI;
	}
	

	/**
	 * Delivers synchronously on the calling thread, passing the enum's toString as the event name.
	 */
	private void sendSDKEventUpdate(MediaPlayerV1Events evt, Bundle extra) {

		if (null != mSDKEventListeners) {
			for (IMediaPlayerSDKListener listener : mSDKEventListeners) {
				Log.v(TAG, "sending MediaPlayerEventUpdate ");
				listener.onMediaPlayerEventUpdate(evt.toString(), extra);
			}
			Log.d(TAG, "MediaPlayerEventUpdatae sent: ");
		}

	}

	/**
	 * Returns true whenever a player controller exists, even when inactive and nothing was done;
	 * false only without one.
	 */
	protected boolean cancelFullScreen() {
		boolean result = true;
		if (null != mMediaPlayerController) {
			if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
				mMediaPlayerController.cancelFullScreen();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Derived from isFullScreen, so an inactive player always reports NORMAL.
	 */
	protected String getDisplayState() {
		String result;
		if (isFullScreen()) {
			result = MediaPlayerFullScreenType.FULL_SCREEN
					.getScreenType();
		} else {
			result = MediaPlayerFullScreenType.NORMAL.getScreenType();
		}
		return result;
	}

	protected int playlistGetRepeatMode() {
		int result = 0;
		if (null != mPlayListManager) {
			result = mPlayListManager.playlistGetRepeatMode();
		}
		return result;
	}

	/**
	 * The change event is sent even when there is no playlist manager to update.
	 */
	protected void playlistSetRepeatMode(int repeatMode) {
		if (null != mPlayListManager) {
			mPlayListManager.playlistSetRepeatMode(repeatMode);
		}
		sendSDKEventUpdate(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE, null);
	}

	protected boolean playlistGetShuffleMode() {
		boolean result = false;
		if (null != mPlayListManager) {
			result = mPlayListManager.playlistGetShuffleMode();
		}
		return result;
	}

	protected void playlistSetShuffleMode(boolean shuffleMode) {
		if (null != mPlayListManager) {
			mPlayListManager.playListSetShuffleMode(shuffleMode);
		}
		sendSDKEventUpdate(MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE,
				null);
	}

	protected boolean isFullScreen() {
		boolean result = false;
		if (null != mMediaPlayerController) {
			if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
				result = mMediaPlayerController.isFullScreen();
			}
		}
		return result;
	}

	protected boolean requestFullScreen() {
		boolean result = false;
		if (null != mMediaPlayerController) {
			Log.i(TAG, "requestFullScreen() api called");
			if (mMediaPlayerStateMgr.getMPActiveState() == 4016) {
				Log.i(TAG, "requestFullScreen() api called... 1");
				mMediaPlayerController.requestFullScreen();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stores the choice on the playlist items and applies it to the player.
	 */
	protected void setSoundTrack(String code) {
		mPlayListManager.updateSoundTrack(code);
		mMediaPlayerController.setSoundTrack(code);
	}

	protected String getSoundTrack() {
		return mMediaPlayerController.getSoundTrack();
	}

	protected String getSubtitle() {
		return mMediaPlayerController.getSubtitle();
	}

	protected void setSubtitle(String subtitleCode) {
		mPlayListManager.updateSubtitle(subtitleCode);
		mMediaPlayerController.setSubtitle(subtitleCode);
	}

	/**
	 * Reports an ERROR unless the player is at 4015. At 4015 a W_NETWORK_TIMEOUT still tells the
	 * service the bandwidth status, as if the deallocation had gone through. A removal in progress
	 * is then completed here as in OnDeallocationComplete.
	 */
	@Override
	public void OnMediaManagerError(int errorCode, String msg,
			ArrayList<String> failedMediaUris) {

		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr.getMPCurrentState() != 4015)

			{
				Log.i(TAG, "Received Media Manager error: " + errorCode + "Msg:"
						+ msg);
				Bundle extras = new Bundle();
				extras.putInt("code", errorCode);
				sendSDKEventUpdate(MediaPlayerV1Events.ERROR, extras);
				if (!mFirstTimeLoad) {
					onPlayListChange();
				}
			} else {
				Log.i(TAG, "Received Media Manager error: " + errorCode + "Msg:"
						+ msg);
				if (errorCode == MediaPlayerV1ErrorCodes.W_NETWORK_TIMEOUT) {
					try {
						Log.d(TAG,
								"Received Media Manager error: " + errorCode
										+ "Msg:"
										+ msg
										+ " inCase when we were trying to deallocate bandwidth and the request did not reach the server, we have to still update the status in the service");
						if (null != mService) {
							mService.updatePlayerBWStatus(mMyInstanceId);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			// The same teardown as in OnDeallocationComplete: unsubscribe, release the media
			// manager, unbind, release playlist and state manager, then null every collaborator.
			if (mIsRemoveCalled) {
				Log.v(TAG, "2.Setting mIsRemoveCalled to false");
				mIsRemoveCalled = false;
				if (TEST_BENCH_SETUP == 1) {
					try {
						if (null != mService) {
							mService.unregisterPlayer(mMyInstanceId);
						}
					} catch (RemoteException e) {
						Log.exception(e);
					}
				}
				try {
					if (null != mService) {
						mService.unsubscribe(mEnumToIntSystemEvents,
								mMyInstanceId, mSystemCallback);
					}
				} catch (RemoteException e) {
					Log.exception(e);
				}
				mMediaManagerController.remove();

				if (null != mMediaPlayerStateMgr) {
					mMediaPlayerStateMgr
							.setMPCurrentState(4001);
				}
				mMediaControllerHandler.removeCallbacks(mReallocThread);
				if(isServiceBound){
					mAppContext.unbindService(mConnection);
					isServiceBound = false;
				}
				if (null != mPlayListManager) {
					mPlayListManager.remove();
				}
				if (null != mMediaPlayerStateMgr) {
					mMediaPlayerStateMgr.remove();
				}
				mPlayListManager = null;
				mMediaPlayerStateMgr = null;
				mMediaControllerHandler = null;
				if (null != mMediaPlayerController) {
					mMediaPlayerController.setMediaPlayerEventListener(null);
				}
				mMediaPlayerController = null;
				mMediaManagerController = null;
				mFailedURI = null;
				mMediaPlayerType = null;
				mReallocThread = null;
				mMediaControllerHandler = null;
				mServiceIntent = null;
				mPlayerType = null;
				Log.v(TAG, "Broadcasting Remove event:");
				// REMOVE goes out before the listeners are cleared and before mAppContext is
				// nulled, because onMediaPlayerEventUpdate needs the context to broadcast it.
				sendSDKEventUpdate(MediaPlayerV1Events.REMOVE, null);
				if (null != mSDKEventListeners) {
					this.mSDKEventListeners.clear();
				}
				mSDKEventListeners = null;
				mAppContext = null;
			}
		}
	}

	/**
	 * Bandwidth is marked released and the service is told. When remove() started the removal,
	 * everything is then torn down and REMOVE is the last event sent.
	 */
	@Override
	public void OnDeallocationComplete() {
		mIsBWAllocated = false;
		Log.v(TAG, "Received OnDeallocationComplete: " + mIsRemoveCalled);
		Log.v(TAG, "Received OnDeallocationComplete: " + this);
		try {
			if (null != mService) {
				mService.updatePlayerBWStatus(mMyInstanceId);
			}
		} catch (RemoteException e) {
			Log.exception(e);
		}
		Log.v(TAG, "Received OnDeallocationComplete: " + mIsRemoveCalled);
		Log.v(TAG, "Received OnDeallocationComplete: " + this);
		// The flag is cleared first, so a second completion does not tear down again.
		if (mIsRemoveCalled) {
			Log.v(TAG, "3.Setting mIsRemoveCalled to false");
			mIsRemoveCalled = false;
			if (TEST_BENCH_SETUP == 1) {
				try {
					if (null != mService) {
						mService.unregisterPlayer(mMyInstanceId);
					}
				} catch (RemoteException e) {
					Log.exception(e);
				}
			}
			try {
				if (null != mService) {
					Log.v(TAG, "unsubscribe system events: " + mMyInstanceId);
					mService.unsubscribe(mEnumToIntSystemEvents,
							mMyInstanceId, mSystemCallback);
				}
			} catch (RemoteException e) {
				Log.exception(e);
			}
			if (mMediaManagerController != null) {
				mMediaManagerController.remove();
			}
			if (null != mMediaPlayerStateMgr) {
				mMediaPlayerStateMgr
						.setMPCurrentState(4001);
			}
			// mReallocThread is removed so a pending stall retry cannot run against the released
			// collaborators.
			if (mMediaManagerController != null) {
				mMediaControllerHandler.removeCallbacks(mReallocThread);
			}		
			if(isServiceBound){
				mAppContext.unbindService(mConnection);
				isServiceBound = false;
			}
			if (null != mPlayListManager) {
				mPlayListManager.remove();
			}
			if (null != mMediaPlayerStateMgr) {
				mMediaPlayerStateMgr.remove();
			}
			mPlayListManager = null;
			mMediaPlayerStateMgr = null;
			mMediaControllerHandler = null;
			mMediaPlayerController.setMediaPlayerEventListener(null);
			mMediaPlayerController = null;
			mMediaManagerController = null;
			mFailedURI = null;
			mMediaPlayerType = null;
			mReallocThread = null;
			mMediaControllerHandler = null;
			mServiceIntent = null;
			mPlayerType = null;

			if (null != mSDKEventListeners) {
				Log.v(TAG, "Broadcasting Remove event:");
				sendSDKEventUpdate(MediaPlayerV1Events.REMOVE, null);
				this.mSDKEventListeners.clear();
			}
			mSDKEventListeners = null;
			mAppContext = null;
		}

	}

	/**
	 * Unlike OnLoadComplete, the playlist is not flushed before the items are handed over.
	 */
	@Override
	public void OnLookUpComplete(ArrayList<MediaItem> mediaInfoList) {
		Log.v(TAG, "Received OnLookUpComplete: " + mediaInfoList);
		if (null != mPlayListManager) {
			mPlayListManager.playlistSetInfo(mediaInfoList);
		}
	}

	/**
	 * Applies the load's soundtrack and subtitle to each item, replaces the playlist, marks
	 * bandwidth held, registers the player callback with the service, moves to 4004 and sends
	 * READY; autoplay then starts play() unless the player is at 4011.
	 */
	@Override
	public void OnLoadComplete(ArrayList<MediaItem> mediaInfoList) {
		for (MediaItem mediaItem : mediaInfoList) {
			mediaItem.setSoundTrack(mCustomAttrib.mSoundTrack);
			mediaItem.setSubtitle(mCustomAttrib.mSubtitle);

		}
		// Without autoplay, a player whose previous state was 4006, 4007 or 4009 is stopped so the
		// old item does not keep playing under the new playlist.
		if (!mCustomAttrib.mAutoPlay) {
			if (mMediaPlayerStateMgr != null) {
				if ((mMediaPlayerStateMgr.getMPPreviousState() == 4006
						|| mMediaPlayerStateMgr.getMPPreviousState() == 4009 || mMediaPlayerStateMgr
						.getMPPreviousState() == 4007)) {
					Log.d(TAG, "Mediaplayer active. Stop the mediaplayer");
					if (null != mMediaPlayerController) {
						mMediaPlayerController.stop();
					}
				}

			}
		}
		if (null != mPlayListManager) {
			mPlayListManager.flushPlayList();
		}
		if (null != mPlayListManager) {
			mPlayListManager.playlistSetInfo(mediaInfoList);
		}
		mIsBWAllocated = true;
		try {
			Log.v(TAG, "OnLoadComplete registering player instance");
			Log.v(TAG, "VIEWPORT: REgistering with callback: "
					+ mMediaPlayerCallback);
			Log.v(TAG, "VIEWPORT: REgistering with instanceId: "
					+ mMyInstanceId);
			Log.v(TAG, "VIEWPORT: REgistering with type: "
					+ mMyInstanceId);
			mService.register(mMediaPlayerCallback, mMyInstanceId,
					mPlayerTypeInt);
		} catch (RemoteException e) {
			Log.exception(e);
		}

		if (mMediaPlayerStateMgr != null) {
			mMediaPlayerStateMgr.setMPCurrentState(4004);
		}
		sendSDKEventUpdate(MediaPlayerV1Events.READY, null);

		// At 4011 autoplay is dropped and recorded in mIsAutoPlayHonored, so the PA-off branch
		// starts playback later.
		if (mMediaPlayerStateMgr.getMPCurrentState() == 4011) {
			if (mCustomAttrib.mAutoPlay) {
				mCustomAttrib.mAutoPlay = false;
				mIsAutoPlayHonored = false;
			}
		} else {
			if (mCustomAttrib.mAutoPlay) {
				// Posted so play() runs after this callback returns, on the thread that called
				// load.
				mCallerHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							play();
						} catch (Exception e) {
							Log.e(TAG,
									"Error while calling play after load "
											+ e.getMessage());
							Log.exception(e);
						}
					}
				});
			}
		}

	}

	/**
	 * Marks bandwidth held and registers with the service again. Out of a stall it moves to 4004
	 * and either asks the service to activate (active state 4017) or posts playMedia with the
	 * stored mPlaylistAPI; still at 4015, it schedules another retry.
	 */
	@Override
	public void OnReallocationComplete() {
		mIsBWAllocated = true;
		Log.v(TAG, "Received OnReallocationComplete");
		try {
			if (null != mService) {
				mService.register(mMediaPlayerCallback, mMyInstanceId,
						mPlayerTypeInt);
			}
		} catch (RemoteException e) {
			Log.exception(e);
		}
		if (mMediaPlayerStateMgr != null) {
			if (mMediaPlayerStateMgr.getMPCurrentState() != 4015) {
				Log.v(TAG,
						"Received OnReallocationComplete state is not stalled");
				if (mMediaPlayerStateMgr != null) {
					mMediaPlayerStateMgr
							.setMPCurrentState(4004);
				}
				if (mMediaPlayerStateMgr.getMPActiveState() == 4017) {
					try {
						Log.d(TAG,
								"Activate player realloc complete:"
										+ mMyInstanceId);
						mMediaPlayerStateMgr
								.setMPActiveState(4019);
						if (null != mService) {
							mService.activatePlayer(mMyInstanceId);
						}
					} catch (RemoteException e) {
						Log.exception(e);
					}
				} else {
					// Posting keeps the mPlaylistAPI of the call that asked for bandwidth, so
					// playMedia resumes or restarts as that call intended.
					mCallerHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								playMedia(mPlaylistAPI);
							} catch (Exception e) {
								Log.e(TAG,
										"Error while calling play after load "
												+ e.getMessage());
								Log.exception(e);
							}
						}
					});
				}
			} else {
				Log.d(TAG, "Posting bandwidth request after 90 sec");
				mMediaControllerHandler.postDelayed(mReallocThread,
						STALLED_RETRY_TIME);
			}
		}
	}

	/**
	 * Each buffering update sets 4007 and is passed on as its own event. The first CAN_PLAY after
	 * a start also sends LOADED_DATA once.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayerV1Events event) {
		Log.v(TAG, "Received onBufferingUpdate: " + event);
		if (mMediaPlayerStateMgr != null) {
			mMediaPlayerStateMgr.setMPCurrentState(4007);
		}
		if (event.equals(MediaPlayerV1Events.CAN_PLAY)
				& mLoadedDataSent == false) {
			sendSDKEventUpdate(MediaPlayerV1Events.LOADED_DATA, null);
			mLoadedDataSent = true;
		}
		sendSDKEventUpdate(event, null);

	}

	/**
	 * Codes above D_BASE_CODE are sent as DEBUG events, the others as ERROR, both with the code in
	 * "code".
	 */
	@Override
	public void onMPError(int errorCode, String errorMsg) {
		Log.v(TAG, "Received onMPError: " + errorCode + "Msg: " + errorMsg);
		Bundle extras = new Bundle();
		extras.putInt("code", errorCode);
		if (errorCode > MediaPlayerV1ErrorCodes.D_BASE_CODE) {
			sendSDKEventUpdate(MediaPlayerV1Events.DEBUG, extras);
		} else {
			sendSDKEventUpdate(MediaPlayerV1Events.ERROR, extras);
		}
	}

	/**
	 * Position is passed on as "currentTime".
	 */
	@Override
	public void onTimeUpdate(int currentPosition) {
		mCurrentPosition = currentPosition;
		Bundle extras = new Bundle();
		extras.putLong("currentTime", mCurrentPosition);
		sendSDKEventUpdate(MediaPlayerV1Events.TIME_UPDATE, extras);
	}

	@Override
	public void onDurationChange() {
		if (null != mMediaPlayerController) {
			mDuration = mMediaPlayerController.getDuration();
		}
		Bundle data = new Bundle();
		data.putLong("duration", mDuration);
		sendSDKEventUpdate(MediaPlayerV1Events.DURATION_CHANGE, data);
	}

	@Override
	public void onSeekComplete() {
		Log.v(TAG, "Received onSeekComplete");
		sendSDKEventUpdate(MediaPlayerV1Events.SEEKED, null);

	}

	@Override
	public void onSeekStart() {
		Log.v(TAG, "Received onSeekStart");
		sendSDKEventUpdate(MediaPlayerV1Events.SEEKING, null);
	}

	/**
	 * Keeps the failed URIs for getFailedURI and sends WARNING with the code stored as a long,
	 * unlike the int code of ERROR.
	 */
	@Override
	public void OnMediaManagerWarning(int errorCode, String msg,
			ArrayList<String> failedMediaUris) {
		mFailedURI = failedMediaUris;
		Log.i(TAG, "Received OnMediaManagerWarning: " + errorCode + "Msg: "
				+ msg);
		Bundle extras = new Bundle();
		extras.putLong("code", errorCode);
		sendSDKEventUpdate(MediaPlayerV1Events.WARNING, extras);
	}

	/**
	 * Sent with each broadcast as "serviceInstanceId" so receivers can tell instances apart.
	 */
	private String mFragmentID;

	/**
	 * Sends the playlist's URIs with the change.
	 */
	@Override
	public void onPlayListChange() {
		Log.d(TAG, "Received PLAYLIST_CHANGE");
		Bundle data = new Bundle();
		ArrayList<String> playList = mPlayListManager.playlistGetInfo("mediaURI");
		data.putStringArrayList("playlist", playList);
		sendSDKEventUpdate(MediaPlayerV1Events.PLAYLIST_CHANGE, data);
	}

	@Override
	public void onCanSeek() {
		sendSDKEventUpdate(MediaPlayerV1Events.CAN_SEEK, null);
	}

	/**
	 * PLAYLIST_INDEX_CHANGE and then PLAY are sent with the same bundle holding the new index.
	 */
	@Override
	public void onPlayListIndexChange() {
		Log.d(TAG, "Received PLAYLIST_INDEX_CHANGE");
		Bundle data = new Bundle();
		int currentIndex = mPlayListManager.playlistGetCurrentItemIndex();
		data.putInt("currentIndex", currentIndex);
		sendSDKEventUpdate(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE, data);
		sendSDKEventUpdate(MediaPlayerV1Events.PLAY, data);
	}

	@Override
	public void onMPStateUpdate(int currentMPState) {
		if (mMediaPlayerStateMgr != null) {
			Log.i(TAG, "Received: " + currentMPState);
		}
		// 4016 and 4017 toggle the active state instead of replacing the current state, so the
		// current state is kept across a deactivation.
		if ((currentMPState != 4017)
				&& (currentMPState != 4016)) {
			if (mMediaPlayerStateMgr != null) {
				mMediaPlayerStateMgr.setMPCurrentState(currentMPState);
			}
		} else {
			if (mMediaPlayerStateMgr != null) {
				Log.d(TAG, "MediaController toggle deactivate:"
						+ mMyInstanceId);
				mMediaPlayerStateMgr.toggleMPActiveState();
			}
		}
		if (currentMPState == 4008) {
			Log.v(TAG, "Playback completed");
			handlePlaybackCompleted();
		} else if (currentMPState == 4010) {
			Log.v(TAG, "Stop received");
			try {
				handleStateStop();
			} catch (Exception e) {
				Log.exception(e);
			}
		} else if (currentMPState == 4006) {

			Log.v(TAG, "Play received");
			// A resume has now happened, so later plays go back to starting from the beginning.
			if (mIsResumeRequired) {
				mIsResumeRequired = false;
			}
			// A player that starts playing while locked at 4011 is paused again at once, and no
			// PLAYING is sent.
			if (mMediaPlayerStateMgr.getMPCurrentState() != 4011) {
				handleStatePlay();
			} else {
				Log.v(TAG, "Locked.hence pause the player");
				mMediaPlayerController.pause();
			}

		} else if (currentMPState == 4005) {
			Log.v(TAG, "Prepared received");
			handleStatePrepared();
		} else if (currentMPState == 4009) {
			Log.v(TAG, "Paused received");
			handleStatePaused();
		} else if (currentMPState == 4015) {
			Log.d(TAG, "Stalled received");
			handleStateStalled();
		} else if (currentMPState == 4017) {
			Log.d(TAG, "DEACTIVATED received: " + mMyInstanceId);
			handleStateDeactivated();
		} else if (currentMPState == 4016) {
			Log.d(TAG, "ACTIVATEDed received:" + mMyInstanceId);
			handleStateActivated();
		}
	}

	/**
	 * A deactivated player is shown to the caller as paused: PAUSE is sent, the state is set to
	 * 4009, and the service is told the deactivation is done.
	 */
	private void handleStateDeactivated() {
		sendSDKEventUpdate(MediaPlayerV1Events.PAUSE, null);
		mMediaPlayerStateMgr.setMPCurrentState(4009);
		try {
			Log.d(TAG, "deactivatePlayerDone: " + mMyInstanceId);
			if (null != mService) {
				mService.deactivatePlayerDone(mMyInstanceId);
			}
		} catch (RemoteException e) {
			Log.exception(e);
		}
	}

	/**
	 * While at 4011, autoplay is dropped. Otherwise playMedia(1) starts the current item, from where
	 * the deactivation stopped it when the player still holds that item.
	 */
	private void handleStateActivated() {
		Log.d(TAG, "Activated received: " + mMyInstanceId);
		Log.v(TAG, "handleStateActivated...");
		if (mMediaPlayerStateMgr.getMPCurrentState() == 4011) {
			if (mCustomAttrib.mAutoPlay) {
				mCustomAttrib.mAutoPlay = false;
				mIsAutoPlayHonored = false;
			}
		} else {
			playMedia(1);
		}
	}

	/**
	 * Turns each SDK event into a local broadcast carrying the event name, its bundle and
	 * mFragmentID; once teardown nulls mAppContext, events are dropped.
	 */
	@Override
	public void onMediaPlayerEventUpdate(String evt, Bundle extras) {
		Intent appIntent = new Intent();

		if (appIntent != null) {
			Log.v(TAG, "ID: MEdiaController ref is: " + this);
			Log.v(TAG, "ID: Sending event to: " + mFragmentID);
			appIntent
					.setAction("aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT");
			appIntent.putExtra("eventName", evt);
			appIntent.putExtra("data", extras);
			appIntent.putExtra("serviceInstanceId", mFragmentID);
			if (mAppContext != null) {
				Log.v(TAG, "4 " + appIntent.getStringExtra("eventName"));
				LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
						appIntent);
			}
		}
	}

	protected void setViewPort(Rect rect) {

		if (null != mMediaPlayerController) {
			mMediaPlayerController.setViewPort(rect);
		}
	}

	/**
	 * The view is handed to the player controller as its anchor.
	 */
	protected void addMediaPlayerView(View v) {
		if (mMediaPlayerController != null) {
			mMediaPlayerController.setAnchorView(v);
		}
	}

	protected void removeMediaPlayerView() {
		// Skipped until the player controller reports that it was initialized.
		if ((null != mMediaPlayerController)
				&& (mMediaPlayerController.mIsPlayerInitialized)) {
			mMediaPlayerController.removeFromParentView();
		}
	}

	/**
	 * Applies a new skin to the existing player and rebuilds its control widgets.
	 */
	protected void configureGUI(View skinView) {
		Log.v(TAG, "configureGUI called:");
		if (null != mMediaPlayerController) {
			mMediaPlayerController.initialize(skinView);
			Log.v(TAG, "configureGUI: setControlWidgetsView called");
			mMediaPlayerController.setControlWidgetsView();
		}
	}

	/**
	 * Returns the stored level; this class makes no call to the player to read it.
	 */
	protected double getVolume() {
		return mVolumeLevel;
	}

	protected boolean setVolume(double level) {
		return false;
	}

	/**
	 * 0 when there is no player controller.
	 */
	protected long buffered() {
		long bufferedTime = 0;
		if (mMediaPlayerController != null) {
			bufferedTime = mMediaPlayerController.getBufferedTime();
		}
		return bufferedTime;
	}

	@Override
	public void onSoundTrackChange() {
		Log.d(TAG, "Received SOUNDTRACK_CHANGE");
		Bundle data = new Bundle();
		// getSoundTrack reads the player controller directly, so this handler relies on it still
		// existing.
		data.putString("currentSoundTrack", getSoundTrack());
		sendSDKEventUpdate(MediaPlayerV1Events.SOUNDTRACK_CHANGE, data);
	}

	@Override
	public void onSubtitleChange() {
		Log.d(TAG, "Received SUBTITLE_CHANGE");
		Bundle data = new Bundle();
		data.putString("currentSubtitle", getSubtitle());
		sendSDKEventUpdate(MediaPlayerV1Events.SUBTITLE_CHANGE, data);
	}

	@Override
	public void onDisplayStateChange() {
		Bundle data = new Bundle();
		// Uses getDisplayState, so an inactive player reports NORMAL.
		String displayState = getDisplayState();
		data.putString("displayState", displayState);
		sendSDKEventUpdate(MediaPlayerV1Events.FULL_SCREEN_CHANGE, data);
	}
}
