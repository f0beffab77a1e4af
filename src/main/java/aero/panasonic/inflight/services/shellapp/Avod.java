/*
 * Adapts a set of MediaPlayerV1 service players, each keyed by a caller-chosen player id, to the
 * IAvod calls, and forwards the players' events to an IJsCallbacks listener. A load() call records
 * its arguments per id, registers a local broadcast receiver, optionally builds or reuses a skin
 * view, and asks InFlight to start the media player service. The service callback then initializes
 * or reuses the player, stores it in the id map and loads the media. Player events arrive as local
 * broadcasts, are dropped unless their id is in the map, and are relayed to the listener; some
 * carry a string payload and some change screen orientation, send full-screen notices, or replay a
 * pending seek, a pending viewport or a load deferred until REMOVE. Much state is shared:
 * mMediaPlayerV1 is overwritten by nearly every lookup, mPayload is reused for each event, and the
 * load fields hold only the most recent call.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.IInFlightCallback;
import aero.panasonic.inflight.services.mediaplayer.InFlight;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.mediaplayer.InFlightServices;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerFullScreenType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerType;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1CustomAttrib;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1ErrorCodes;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.MediaMetaData;
import aero.panasonic.inflight.services.utils.MemoryCache;
import aero.panasonic.inflight.services.utils.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Serves several players at once through the id maps, but the skin view, orientation flag, pending
 * seek and pending viewport fields exist once per instance, so they follow whichever player
 * touched them last. Also receives its own skin builds through onSkinReady and service start-up
 * through InFlightInitServiceComplete.
 */
class Avod implements IAvod, IInFlightCallback, SkinManager.SkinListener {

    private final static String LOGTAG = Avod.class.getSimpleName();
    /**
     * Name of the media player service. load() and onSkinReady pass it to initService, and the
     * service callback compares the returned service name against the same enum value before
     * casting the service.
     */
    private final static String MEDIA_PLAYER_SERVICE = InFlightServices.MEDIA_PLAYER_V1_SERVICE
            .getServiceName();

    /**
     * Container view handed to every player's initialize() call as its parent.
     */
    private View mParentView;
    /**
     * Player id whose viewport could not be applied yet because updateViewport() found no mapped
     * player. The READY event for a matching id (case-insensitive) reapplies mViewport and clears
     * isUpdateViewportPending.
     */
    private String updateViewportPlayerId;
    private boolean isUpdateViewportPending;
    /**
     * True between configureGUI() asking SkinManager for a new skin and the matching
     * onSkinReady(). While true, onSkinReady attaches the view to an existing player instead of
     * starting the service.
     */
    private boolean isConfigureGui;
    /**
     * Set by remove() once a player's remove() call has been issued, and cleared by the REMOVE
     * event. While true, load() only stores its arguments and sets mIsNewLoad.
     */
    private boolean mIsRemove;
    /**
     * Pending seek recorded by seek() when the player threw with the message
     * IllegalStateException. The next PLAYING event for that id replays seek() with the stored
     * seconds.
     */
    private boolean mIsSeekPending;
    private String mPendingSeekPlayerId;
    private int mPendingSeekTime;
    /**
     * Receives every relayed event as player id, event name, and a payload map or null.
     */
    private IJsCallbacks mCallbackListener;
    private Activity mActivityContext;
    private BroadcastReceiver mLocalBroadcastReceiver = null;
    /**
     * Scratch reference to the player most recently looked up. Nearly every method and the
     * receiver reassign it, so it is only meaningful right after the lookup in the same method.
     */
    private MediaPlayerV1 mMediaPlayerV1;
    /**
     * Players by id. Entries are added only in the service callback and removed on the REMOVE
     * event, destroy() and reset(). The receiver ignores any event whose id is absent, and it is
     * unregistered when the REMOVE event empties this map.
     */
    private ConcurrentHashMap<String, MediaPlayerV1> mMediaPlayerMapper;
    /**
     * load() arguments by id. Entries are put by load() and no method here removes them, so event
     * branches that read the player type rely on load() having run for that id.
     */
    private ConcurrentHashMap<String, MediaPlayerAttrDetails> mMediaPlayerDetailsMapper;
    /**
     * A single payload map, cleared and refilled for each event that carries data. A listener that
     * keeps the map will see it cleared or changed by the next event.
     */
    private HashMap<String, String> mPayload;

    /**
     * Arguments of the latest load() call. A load deferred until REMOVE is replayed from these
     * fields, so a second load() before REMOVE replaces the first one's values rather than
     * queueing both.
     */
    private String mInitPlayerId;
    private String[] mMediaURIs;
    private int[] mViewport;
    private String mMediaPlayerType;
    private boolean mAutoPlay;
    private String mPpvToken;
    private String mSkinFile;
    private String mSoundTrack;
    private String mSubtitle;
    /**
     * Last values returned by the getters below. When the player is unmapped or the call throws,
     * the previous value is returned unchanged. mCurrentIndex starts at -1 and mVolumeLevel at
     * -1.0 until a successful read.
     */
    private String[] mPlayListArray = null;
    private int mCurrentIndex = -1;
    private long mCurrentTime = 0;
    private long mDuration = 0;
    /**
     * Shared by getVolume() and getMaxVolume(). getMaxVolume() stores the maximum here before
     * getVolume() overwrites it with the scaled level.
     */
    private double mVolumeLevel = -1.0d;
    private String mDisplayState;
    /**
     * Event bundle of the most recent data-carrying event. Several branches declare a local of the
     * same name and leave this field untouched.
     */
    private Bundle data;
    /**
     * Tracks whether mLocalBroadcastReceiver is registered, so that load() registers it at most
     * once and the cleanup paths unregister it only when needed.
     */
    private boolean mBroadcastRegistered = false;
    private MediaPlayerAttrDetails playerDetails;
    /**
     * Set when load() arrives while a remove is in flight. The REMOVE event clears it and runs the
     * stored load.
     */
    private boolean mIsNewLoad;
    private SkinManager mSkinManager;
    private View mSkinView;
    /**
     * Handler passed to load(). The service callback posts its work here, and the deferred load is
     * also posted here when a handler is set.
     */
    private Handler mWebviewHandler = null;
    /**
     * Subtitle and soundtrack maps per id. They are filled from LOADED_META_DATA events and
     * returned by getSubtitleList() and getSoundtrackList().
     */
    private ConcurrentHashMap<String, HashMap<String, String>> mSubtitleMapper;
    private ConcurrentHashMap<String, HashMap<String, String>> mSoundtrackMapper;

    private InFlight mInFlight;
    /**
     * Skin views keyed by the hashCode of the skin JSON string, so a repeated load() or
     * configureGUI() with the same string reuses the built view.
     */
    private MemoryCache mMemoryCache = null;
    /**
     * Current skin view, shared across players. It is unInitialize()d before being replaced and on
     * REMOVE, destroy() and reset().
     */
    private CustomSkinView mCustomWidgetView;
    /**
     * Set only by setVideoFullScreenMode(). Orientation is changed and reverted only when it
     * equals FULL_SCREEN_LANDSCAPE.
     */
    private VideoFullScreenOrientationMode mVideoPlaybackOrientationMode;
    /**
     * Set to 1 once changeOrientation() forces landscape. revertOrientation() acts only when it is
     * 1, and sets it back to 0.
     */
    private int mPrevOrientationMode;
    /**
     * Static log writer and target file used by appendLog(). They are shared by all instances and
     * created lazily on the first call.
     */
    private static BufferedWriter buf;
    private static File JSONFile;

    /**
     * Builds the maps, cache and skin manager, and creates the broadcast receiver without
     * registering it; registration waits for the first load().
     */
    public Avod(ViewGroup mediaContainerView, IJsCallbacks aCallbackListener,
            Activity context) {
        Log.d(LOGTAG, " Creating AVOD");
        mMemoryCache = new MemoryCache();
        mParentView = mediaContainerView;
        mCallbackListener = aCallbackListener;
        mActivityContext = context;
        mMediaPlayerMapper = new ConcurrentHashMap<String, MediaPlayerV1>();
        mMediaPlayerDetailsMapper = new ConcurrentHashMap<String, MediaPlayerAttrDetails>();
        mSubtitleMapper = new ConcurrentHashMap<String, HashMap<String, String>>();
        mSoundtrackMapper = new ConcurrentHashMap<String, HashMap<String, String>>();
        mPayload = new HashMap<String, String>();
        mInFlight = new InFlight();
        mSkinManager = new SkinManager(mActivityContext);
        createBroadcastReceiver();
    }

    /**
     * Creates, but does not register, the receiver for media player events. The event name is
     * compared against each MediaPlayerV1Events value's toString() in a fixed order, and an
     * unmatched name is ignored. Most branches relay the event with a null payload; the others are
     * commented below.
     */
    private void createBroadcastReceiver() {
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String eventName = intent
                        .getStringExtra(InFlightIntentExtras.EVENT_NAME
                                .getKeyName());
                String intentID = intent
                        .getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID
                                .getKeyName());
                Log.i(LOGTAG, "SDK Event in ShellApp Received " + eventName);
                Log.i(LOGTAG, "SDK Intent Id in ShellApp Received " + intentID);

                // The id comes from the SERVICE_INSTANCE_ID extra. Events for players not yet put
                // in the map by the service callback, or already removed, are dropped here.
                if (mMediaPlayerMapper.keySet().contains(intentID)) {
                    mMediaPlayerV1 = getRequestedMediaPlayer(intentID);
                    if (eventName.equals(MediaPlayerV1Events.PAUSE.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYING.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                        // Replays a seek that failed before playback began. The flag is cleared
                        // before seek() is called, so if the retry fails the same way, seek() sets
                        // it again and the next PLAYING event retries once more.
                        if (mIsSeekPending
                                && intentID
                                        .equalsIgnoreCase(mPendingSeekPlayerId)) {
                            mIsSeekPending = false;
                            Log.v(LOGTAG,
                                    "Calling pending seek() api. Playerid: "
                                            + mPendingSeekPlayerId
                                            + ", seekTime: " + mPendingSeekTime);
                            seek(mPendingSeekPlayerId, mPendingSeekTime);
                        }
                    } else if (eventName
                            .equals(MediaPlayerV1Events.SEEKING.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.SEEKED.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.STALLED.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.DURATION_CHANGE
                                    .toString())) {
                        // Relays the duration long as a decimal string under the DURATION key; for
                        // example 5400000 becomes "5400000".
                        data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        mPayload.clear();
                        mPayload.put(InFlightIntentExtras.DURATION.getKeyName(),
                                String.valueOf(data
                                        .getLong(InFlightIntentExtras.DURATION
                                                .getKeyName())));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {
                        // Same pattern as DURATION_CHANGE, using the CURRENT_TIME long of the
                        // event bundle.
                        data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        mPayload.clear();
                        mPayload.put(InFlightIntentExtras.CURRENT_TIME
                                .getKeyName(), String.valueOf(data
                                .getLong(InFlightIntentExtras.CURRENT_TIME
                                        .getKeyName())));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYLIST_CHANGE
                                    .toString())) {
                        // Copies the playlist into an array and then into a JSONArray, so the
                        // payload is the JSON text of the list. For example, entries a and b give
                        // ["a","b"] under the PLAYLIST key.
                        mPayload.clear();
                        data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        ArrayList<String> playlistInfo = data
                                .getStringArrayList(InFlightIntentExtras.PLAYLIST
                                        .getKeyName());
                        String[] playListArray = new String[playlistInfo.size()];

                        for (int i = 0; i < playlistInfo.size(); i++) {
                            playListArray[i] = playlistInfo.get(i);
                        }
                        Log.v(LOGTAG, "PlaylistInfo size: "
                                + playListArray.length);

                        if (playListArray != null) {
                            JSONArray jsonArray = new JSONArray();
                            for (String value : playListArray) {
                                jsonArray.put(value);
                            }
                            mPayload.put(InFlightIntentExtras.PLAYLIST.getKeyName(), jsonArray.toString());
                            mCallbackListener.onDispatchEvent(intentID, eventName, mPayload);
                        }
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYLIST_END.toString())) {
                        // For vod and tv players, matched case-insensitively on the type stored by
                        // load(), the end of the playlist undoes a forced landscape orientation.
                        // It then tells the shell the display is back to normal before the event
                        // is relayed.
                        if (mMediaPlayerDetailsMapper.get(intentID)
                                .getMediaPlayerType()
                                .equalsIgnoreCase("vod")
                                || mMediaPlayerDetailsMapper.get(intentID)
                                        .getMediaPlayerType()
                                        .equalsIgnoreCase("tv")) {
                            revertOrientation(intentID);
                            sendFullScreenSwitchEvent(false);
                        }

                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.READY
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                        // Applies a viewport that updateViewport() had to postpone because the
                        // player was not yet mapped. READY is the first event this receiver
                        // accepts for that id once the player is in the map.
                        if (isUpdateViewportPending
                                && updateViewportPlayerId
                                        .equalsIgnoreCase(intentID)) {
                            isUpdateViewportPending = false;
                            updateViewport(intentID, mViewport);
                        }
                    } else if (eventName.equals(MediaPlayerV1Events.STOP
                            .toString())) {
                        // STOP gets the same orientation revert and normal-display notice as
                        // PLAYLIST_END.
                        if (mMediaPlayerDetailsMapper.get(intentID)
                                .getMediaPlayerType()
                                .equalsIgnoreCase("vod")
                                || mMediaPlayerDetailsMapper.get(intentID)
                                        .getMediaPlayerType()
                                        .equalsIgnoreCase("tv")) {
                            revertOrientation(intentID);
                            sendFullScreenSwitchEvent(false);
                        }
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE
                                    .toString())) {
                        // The index is the CURRENT_INDEX int of the event bundle. Bundle.getInt
                        // gives 0 when the key is absent, so an absent index is relayed as "0".
                        Integer currentIndex = Integer.valueOf(0);
                        mPayload.clear();
                        data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        currentIndex = data
                                .getInt(InFlightIntentExtras.CURRENT_INDEX
                                        .getKeyName());
                        Log.v(LOGTAG,
                                "Current index:" + currentIndex.toString());
                        mPayload.put(InFlightIntentExtras.CURRENT_INDEX
                                .getKeyName(), currentIndex.toString());
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);

                    } else if (eventName.equals(MediaPlayerV1Events.ERROR
                            .toString())) {
                        // Relays the ERROR_WARNING_CODE int as a string, then sends the
                        // normal-display notice for vod and tv players. Unlike STOP, it does not
                        // revert the orientation.
                        Bundle data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        int errorCode = data
                                .getInt(InFlightIntentExtras.ERROR_WARNING_CODE
                                        .getKeyName());
                        Log.v(LOGTAG,
                                MediaPlayerV1ErrorCodes
                                        .getDescription(errorCode) + errorCode);
                        mPayload.clear();
                        mPayload.put(InFlightIntentExtras.ERROR_WARNING_CODE
                                .getKeyName(), String.valueOf(data
                                .getInt(InFlightIntentExtras.ERROR_WARNING_CODE
                                        .getKeyName())));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                        if (mMediaPlayerDetailsMapper.get(intentID)
                                .getMediaPlayerType()
                                .equalsIgnoreCase("vod")
                                || mMediaPlayerDetailsMapper.get(intentID)
                                        .getMediaPlayerType()
                                        .equalsIgnoreCase("tv")) {
                            sendFullScreenSwitchEvent(false);
                        }
                    } else if (eventName.equals(MediaPlayerV1Events.WARNING
                            .toString())) {
                        // Same payload key as ERROR, read through getLong. No display notice is
                        // sent for warnings.
                        Bundle data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        int warnCode = data
                                .getInt(InFlightIntentExtras.ERROR_WARNING_CODE
                                        .getKeyName());
                        Log.v(LOGTAG,
                                MediaPlayerV1ErrorCodes
                                        .getDescription(warnCode) + warnCode);
                        mPayload.clear();
                        mPayload.put(InFlightIntentExtras.ERROR_WARNING_CODE
                                .getKeyName(), String.valueOf(data
                                .getLong(InFlightIntentExtras.ERROR_WARNING_CODE
                                        .getKeyName())));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                    } else if (eventName.equals(MediaPlayerV1Events.LOAD_START
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.LOADED_DATA.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.LOADED_META_DATA
                                    .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                        // Relays the event, then caches the subtitle and soundtrack maps found in
                        // the metadata parcelable for this id. An absent bundle, parcelable or map
                        // leaves any earlier cached entry in place.
                        Bundle metadata = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        if (null != metadata) {
                            MediaMetaData mediaMetaData = (MediaMetaData) metadata
                                    .getParcelable("internal1");

                            if (null != mediaMetaData) {
                                HashMap<String, String> subtitleList = (HashMap<String, String>) mediaMetaData
                                        .getMetaDataSubtitle();
                                if (null != subtitleList) {
                                    mSubtitleMapper.put(intentID, subtitleList);
                                }
                                HashMap<String, String> soundtrackList = (HashMap<String, String>) mediaMetaData
                                        .getMetaDataSoundTrack();
                                if (null != soundtrackList) {
                                    mSoundtrackMapper.put(intentID, soundtrackList);
                                }
                            }
                        }

                    } else if (eventName
                            .equals(MediaPlayerV1Events.CAN_PLAY.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);

                    } else if (eventName.equals(MediaPlayerV1Events.PLAY
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.WAITING
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.BUFFERING
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.EMPTIED
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE
                                    .toString())) {
                        // Mirrors the player's display state. Entering FULL_SCREEN on a vod or tv
                        // player may force landscape and sends a full-screen notice; NORMAL sends
                        // only a normal notice, and STOP, PLAYLIST_END or REMOVE revert the
                        // orientation later. The display state string is relayed in both cases.
                        Bundle data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        Log.i(LOGTAG,
                                "Player id and player type: "
                                        + intentID
                                        + " , "
                                        + mMediaPlayerDetailsMapper.get(
                                                intentID)
                                                .getMediaPlayerType());
                        if (data.getString(
                                InFlightIntentExtras.DISPLAY_STATE.getKeyName())
                                .equalsIgnoreCase(
                                        MediaPlayerFullScreenType.FULL_SCREEN
                                                .getScreenType())) {
                            if (mMediaPlayerDetailsMapper.get(intentID)
                                    .getMediaPlayerType()
                                    .equalsIgnoreCase("vod")
                                    || mMediaPlayerDetailsMapper.get(intentID)
                                            .getMediaPlayerType()
                                            .equalsIgnoreCase("tv")) {
                                Log.i(LOGTAG,
                                        "change oreination after requestFullScreen()");
                                changeOrientation(intentID);
                                sendFullScreenSwitchEvent(true);
                            }

                        } else if (data
                                .getString(
                                        InFlightIntentExtras.DISPLAY_STATE.getKeyName())
                                .equalsIgnoreCase(
                                        MediaPlayerFullScreenType.NORMAL.getScreenType())) {
                            if (mMediaPlayerDetailsMapper.get(intentID)
                                    .getMediaPlayerType()
                                    .equalsIgnoreCase("vod")
                                    || mMediaPlayerDetailsMapper.get(intentID)
                                            .getMediaPlayerType()
                                            .equalsIgnoreCase("tv")) {
                                sendFullScreenSwitchEvent(false);
                            }
                        }
                        mPayload.clear();
                        mPayload.put(
                                InFlightIntentExtras.DISPLAY_STATE.getKeyName(),
                                String.valueOf(data
                                        .getString(InFlightIntentExtras.DISPLAY_STATE
                                                .getKeyName())));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                    } else if (eventName.equals(MediaPlayerV1Events.REMOVE
                            .toString())) {
                        // Relays REMOVE and reverts orientation for vod and tv players, then drops
                        // the player. The type lookup runs before the player is taken out of the
                        // map.
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);

                        if (mMediaPlayerDetailsMapper.get(intentID)
                                .getMediaPlayerType()
                                .equalsIgnoreCase("vod")
                                || mMediaPlayerDetailsMapper.get(intentID)
                                        .getMediaPlayerType()
                                        .equalsIgnoreCase("tv")) {
                            revertOrientation(intentID);
                            sendFullScreenSwitchEvent(false);
                        }

                        if (mCustomWidgetView != null) {
                            mCustomWidgetView.unInitialize();
                        }
                        // Removing the last player also unregisters the receiver, so the load()
                        // below registers it again.
                        mMediaPlayerMapper.remove(intentID);
                        if (mMediaPlayerMapper.isEmpty()) {
                            Log.d(LOGTAG, "Unregistering listener ");
                            LocalBroadcastManager
                                    .getInstance(mActivityContext)
                                    .unregisterReceiver(mLocalBroadcastReceiver);
                            mBroadcastRegistered = false;
                        }
                        // The remove is complete, so a load() that arrived during it now runs from
                        // the stored load fields.
                        mIsRemove = false;
                        if (mIsNewLoad) {
                            Log.d(LOGTAG, "Executing load after REMOVE event:");
                            mIsNewLoad = false;
                            // With a handler, the load is posted to it instead of running inside
                            // onReceive. Both paths pass mWebviewHandler on unchanged.
                            if (mWebviewHandler != null) {
                                mWebviewHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Run the postponed load
                                        load(mInitPlayerId, mMediaURIs,
                                                mViewport, mMediaPlayerType,
                                                mAutoPlay, mPpvToken,
                                                mSkinFile, mSoundTrack,
                                                mSubtitle, mWebviewHandler);

                                    }
                                });
                            } else {
                                load(mInitPlayerId, mMediaURIs, mViewport,
                                        mMediaPlayerType, mAutoPlay, mPpvToken,
                                        mSkinFile, mSoundTrack, mSubtitle,
                                        mWebviewHandler);
                            }
                        }
                    } else if (eventName
                            .equals(MediaPlayerV1Events.VOLUME_CHANGE.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.ENDED.toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE
                                    .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.PLAYLIST_SHUFFLE_MODE_CHANGE
                                    .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.SUBTITLE_CHANGE
                                    .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.SOUNDTRACK_CHANGE
                                    .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK
                            .toString())) {
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                null);
                    } else if (eventName
                            .equals(MediaPlayerV1Events.SEEK_DELAY_CHANGE
                                    .toString())) {
                        // The SEEK_RANGE_INFO long is relayed under the literal key delay.
                        Bundle data = intent
                                .getBundleExtra(InFlightIntentExtras.EVENT_DATA
                                        .getKeyName());
                        long delay = data
                                .getLong(InFlightIntentExtras.SEEK_RANGE_INFO
                                        .getKeyName());
                        Log.v(LOGTAG, "delay: " + delay);
                        mPayload.clear();
                        mPayload.put("delay", String.valueOf(delay));
                        mCallbackListener.onDispatchEvent(intentID, eventName,
                                mPayload);
                    }
                }
            }
        };
    }

    /**
     * Tears down every player and the receiver. A failing remove() for one player is logged and
     * does not stop the loop, and the entry is removed from the map either way. clearReferences()
     * then nulls the receiver, so load() can no longer register one on this instance.
     */
    @Override
    public void destroy() {
        Log.i(LOGTAG, "destroy: Broadcast Reciever registered?  "
                + mBroadcastRegistered);
        try {
            if (mCustomWidgetView != null) {
                mCustomWidgetView.unInitialize();
            }
            Iterator<Map.Entry<String, MediaPlayerV1>> iterator = mMediaPlayerMapper
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MediaPlayerV1> entry = iterator.next();
                try {
                    entry.getValue().remove();
                } catch (Exception e) {
                    Log.e(LOGTAG, "Removing player :" + entry.getKey()
                            + ", error: " + e.getMessage());
                }
                iterator.remove();
            }
            if (mActivityContext != null && mLocalBroadcastReceiver != null
                    && mBroadcastRegistered) {
                Log.d(LOGTAG, "Unregister the listener in destroy()");
                LocalBroadcastManager.getInstance(mActivityContext)
                        .unregisterReceiver(mLocalBroadcastReceiver);
                mBroadcastRegistered = false;
            }

            clearReferences();
        } catch (Exception ex) {
            Log.e(LOGTAG, "Error while destroying Avod. " + ex.getMessage());
        }
    }

    /**
     * Synchronized with the service callback. Stores the arguments in the load fields and under
     * playerId in the details map. It then either defers while a remove is in flight, or registers
     * the receiver, drops the current skin view and starts the service by one of three paths:
     * cached skin view, new skin via SkinManager (the service then starts in onSkinReady), or no
     * skin.
     */
    @Override
    public synchronized void load(String playerId, String[] mediaURIs,
            int[] viewport, String mediaPlayerType, boolean autoPlay,
            String ppvToken, String skinJson, String soundtrack,
            String subtitleCode, Handler webviewHandler) {
        mWebviewHandler = webviewHandler;
        mInitPlayerId = playerId;
        mAutoPlay = autoPlay;
        mPpvToken = ppvToken;
        mSkinFile = skinJson;
        mSoundTrack = soundtrack;
        mSubtitle = subtitleCode;
        mMediaURIs = mediaURIs;
        mViewport = viewport;
        mMediaPlayerType = mediaPlayerType;
        // A fresh details object is made for each call; the previous one stays in the details map
        // under its own id.
        if (playerDetails != null) {
            playerDetails = null;
        }
        playerDetails = new MediaPlayerAttrDetails();
        playerDetails.setAutoPlay(autoPlay);
        playerDetails.setPpvToken(ppvToken);
        playerDetails.setJsonString(skinJson);
        playerDetails.setSoundtrack(soundtrack);
        playerDetails.setSubtitle(subtitleCode);
        playerDetails.setMediaURIs(mediaURIs);
        playerDetails.setViewport(viewport);
        playerDetails.setMediaPlayerType(mediaPlayerType);
        playerDetails.setPlayerId(playerId);
        mMediaPlayerDetailsMapper.put(playerId, playerDetails);
        mSkinView = null;
        // While a remove is in flight, only the details and load fields are updated, and the
        // REMOVE event runs the load later.
        if (mIsRemove) {
            Log.d(LOGTAG,
                    "Load came before REMOVE event. postponding load:");
            mIsNewLoad = true;
        } else {
            mIsNewLoad = false;

            if (!mBroadcastRegistered && mLocalBroadcastReceiver != null) {
                Log.d(LOGTAG, "Registering Broadcast recievers: "
                        + mBroadcastRegistered);
                mBroadcastRegistered = true;
                LocalBroadcastManager.getInstance(mActivityContext)
                        .registerReceiver(
                                mLocalBroadcastReceiver,
                                new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT
                                        .getIntentAction()));
            }

            if (mCustomWidgetView != null) {
                mCustomWidgetView.unInitialize();
            }

            // A null, empty or "null" (any case) skin string counts as no skin and goes straight
            // to the service.
            if (mSkinFile != null && !mSkinFile.isEmpty()
                    && !mSkinFile.equalsIgnoreCase("null")) {
                Log.d(LOGTAG, "Get View from cache: " + mSkinFile.hashCode());
                // The cache is keyed by the skin string's hashCode. A hit is rebound to this
                // instance and player id, and the service is started at once.
                mCustomWidgetView = mMemoryCache
                        .getViewFromMemCache(mSkinFile.hashCode());
                if (mCustomWidgetView != null) {
                    Log.i(LOGTAG, "View available in cache: ");
                    mCustomWidgetView.initializeReferences(this, mSkinManager,
                            mCallbackListener, playerId);
                    mCustomWidgetView.updateRoot(mCustomWidgetView);
                    mCustomWidgetView.registerListener();
                    mInFlight.initService(ShellAppV1.getParentActivity(),
                            MEDIA_PLAYER_SERVICE, playerId, this);
                } else {
                    Log.i(LOGTAG, "View not available in cache");
                    // On a cache miss the view is built asynchronously; onSkinReady() later
                    // creates the view and starts the service.
                    mSkinManager.setSkin(playerId, skinJson, this);
                }
            } else {
                mInFlight.initService(ShellAppV1.getParentActivity(),
                        MEDIA_PLAYER_SERVICE, playerId, this);
            }

        }
    }

    /**
     * Builds a CustomSkinView for the skin just prepared and caches it under the current
     * mSkinFile's hashCode, so mSkinFile must be non-null here. When load() requested the build,
     * it registers the view's listener and starts the service. When configureGUI() requested it,
     * it clears isConfigureGui and attaches the view to the already mapped player, doing nothing
     * more if that player is gone.
     */
    @Override
    public void onSkinReady(String playerId) {
        Log.i(LOGTAG, "creating CustomSkinView.");
        if (mCustomWidgetView != null) {
            Log.v(LOGTAG, "onSkinReady: Calling unInitialize: "
                    + isConfigureGui);
            if (mCustomWidgetView != null) {
                mCustomWidgetView.unInitialize();
            }
            mCustomWidgetView = null;
            mSkinView = null;
        }

        mCustomWidgetView = new CustomSkinView(ShellAppV1.getParentActivity());
        mCustomWidgetView.initializeReferences(this, mSkinManager,
                mCallbackListener, playerId);
        mCustomWidgetView.initializeViews();
        mCustomWidgetView.createCustomWidgetsView();

        if (!isConfigureGui) {
            Log.i(LOGTAG, "Add View to cache: " + mSkinFile.hashCode());
            mMemoryCache.addViewToCache(mSkinFile.hashCode(), mCustomWidgetView);
            mCustomWidgetView.registerListener();
            mInFlight.initService(ShellAppV1.getParentActivity(),
                    MEDIA_PLAYER_SERVICE, playerId, this);
        } else {
            // Cleared first so that the next onSkinReady() coming from a load() takes the
            // service-start branch.
            isConfigureGui = false;
            Log.i(LOGTAG, "Add View to cache: " + mSkinFile.hashCode());
            mMemoryCache.addViewToCache(mSkinFile.hashCode(), mCustomWidgetView);
            mMediaPlayerV1 = getRequestedMediaPlayer(playerId);
            Log.i(LOGTAG, "ConfigureGui called on onSkinReady: "
                    + mMediaPlayerV1);
            if (mMediaPlayerV1 != null){
                mCustomWidgetView.registerListener();
                mCustomWidgetView.setMediaPlayer(mMediaPlayerV1);
            }
            Log.i(LOGTAG, "ConfigureGui skinView : " + mSkinFile.hashCode());
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.configureGui(mCustomWidgetView);
            }
        }
    }

    /**
     * Synchronized with load(), but only the posting happens under the lock; the posted runnable
     * runs later on the handler's thread. It builds the Rect and custom attributes from the
     * details stored for this player. It then either initializes a new player, maps it and loads
     * the media, or, for an id already mapped, reconfigures the existing player's skin, viewport
     * and media.
     */
    @Override
    public synchronized void InFlightInitServiceComplete(final Object service,
            final String serviceName) {
        Log.i(LOGTAG, "Callback received for: " + serviceName);
        Log.i(LOGTAG, "Callback received for: " + service);
        // Precondition: load() must have been given a non-null handler. The runnable reads the
        // player's load() values from the details stored under its id, since another load() may
        // have replaced the load fields by the time it runs.
        mWebviewHandler.post(new Runnable() {

            @Override
            public void run() {
                if (serviceName.equals(InFlightServices.MEDIA_PLAYER_V1_SERVICE
                        .getServiceName())) {
                    Log.i(LOGTAG, "Initialize MediaPlayerV1: ");
                    mMediaPlayerV1 = (MediaPlayerV1) service;
                    // The service's fragment tag is the player id its load() asked for.
                    String playerId = mMediaPlayerV1 != null ? mMediaPlayerV1.getTag() : mInitPlayerId;
                    MediaPlayerAttrDetails details = mMediaPlayerDetailsMapper.get(playerId);
                    int[] viewport = details.getViewport();

                    if (mCustomWidgetView != null) {
                        mCustomWidgetView.setMediaPlayer(mMediaPlayerV1);
                    }
                    Log.i(LOGTAG, "viewport while loading: ");
                    for (int v : viewport) {
                        Log.i(LOGTAG, "viewport : " + v);
                    }

                    Rect rect = null;

                    // The viewport is read as [left, top, right, bottom], and each value is
                    // converted by Utils.convertSizeToDeviceDependent() before the Rect is built.
                    // When the array is null or not four long, rect stays null and is passed on
                    // as null.
                    if (viewport != null) {
                        if (viewport.length == 4) {
                            rect = new Rect(Utils.convertSizeToDeviceDependent(
                                    viewport[0], mActivityContext),
                                    Utils.convertSizeToDeviceDependent(
                                            viewport[1], mActivityContext),
                                    Utils.convertSizeToDeviceDependent(
                                            viewport[2], mActivityContext),
                                    Utils.convertSizeToDeviceDependent(
                                            viewport[3], mActivityContext));
                        } else {
                            Log.e(LOGTAG, "viewport is not a valid argument");
                        }
                    } else {
                        Log.e(LOGTAG, "viewport is null");
                    }

                    // getMediaPlayerType() returns null for an unknown string, which selects the
                    // final else branch below.
                    MediaPlayerType playerType = getMediaPlayerType(details.getMediaPlayerType());

                    Log.i(LOGTAG, "MediaPlayerType : " + playerType);

                    ArrayList<String> mediaUriList = new ArrayList<String>();
                    for (String uri : details.getMediaURIs()) {
                        Log.i(LOGTAG, "URI in inflightServiceComplete: "
                                + uri);
                        mediaUriList.add(uri);
                    }
                    Log.v(LOGTAG, "Arraylist of URI: " + mediaUriList);
                    Log.v(LOGTAG, "AutoPlay : " +  details.isAutoPlay() + " SoundTrack: " + details.getSoundtrack());
                    // Carries autoplay, soundtrack, subtitle and the ppv token (as param1) into
                    // loadMedia(); handleSystemEvents is always true here.
                    MediaPlayerV1CustomAttrib customAttrib = new MediaPlayerV1CustomAttrib();
                    customAttrib.mAutoPlay = details.isAutoPlay();
                    customAttrib.mSoundTrack = details.getSoundtrack();
                    customAttrib.mSubtitle = details.getSubtitle();
                    customAttrib.param1 = details.getPpvToken();
                    customAttrib.handleSystemEvents = true;
                    Log.v(LOGTAG,
                            "MediaPlayerCustomAttributes: AutoPlay = "
                                    + customAttrib.mAutoPlay
                                    + ", PPVToken = " + details.getPpvToken()
                                    + ", SoundTrack code = "
                                    + customAttrib.mSoundTrack
                                    + ", Subtitle code = "
                                    + customAttrib.mSubtitle
                                    + ", handleSystemEvents = "
                                    + customAttrib.handleSystemEvents);
                    // No player is mapped for this id yet, so this is a first load.
                    if (getRequestedMediaPlayer(playerId) == null) {

                        try {
                            // For TV and VOD, an exception in initialize() escapes to the outer
                            // catch and skips the map put and loadMedia(). An AOD exception is
                            // caught here, so the player is still mapped and loadMedia() is still
                            // tried. A RADIO or unknown type is only logged, then mapped and
                            // loaded without initialize().
                            if (playerType == MediaPlayerType.TV
                                    || playerType == MediaPlayerType.VOD) {
                                mMediaPlayerV1.initialize(playerType, rect,
                                        mCustomWidgetView,
                                        mParentView);

                            } else if (playerType == MediaPlayerType.AOD) {
                                try {
                                    mMediaPlayerV1.initialize(playerType,
                                            rect, mCustomWidgetView,
                                            mParentView);

                                } catch (Exception e) {
                                    Log.e(LOGTAG,
                                            "Error while initializing media player ");
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e(LOGTAG,
                                        "Error media player type is not valid "
                                                + details.getMediaPlayerType());
                            }
                            // From this put on, the receiver accepts events carrying this id.
                            mMediaPlayerMapper.put(playerId,
                                    mMediaPlayerV1);
                            Log.v(LOGTAG, "Player added in map are : ");
                            for (String key : mMediaPlayerMapper.keySet()) {
                                Log.v(LOGTAG, "player ID : " + key
                                        + " and Player: "
                                        + mMediaPlayerMapper.get(key));
                            }
                            if (mMediaPlayerV1 != null) {
                                mMediaPlayerV1.loadMedia(mediaUriList,
                                        customAttrib);
                            }
                        } catch (Exception e) {
                            Log.e(LOGTAG, "Error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // The id is already mapped, so the player is reused. The current skin view
                        // is re-attached, the new viewport (possibly null) applied and the new
                        // media loaded.
                        if (mMediaPlayerV1 != null) {
                            try {
                                Log.i(LOGTAG, "ConfigureGui skinView for existing player: "
                                        + mCustomWidgetView);
                                mMediaPlayerV1.configureGui(mCustomWidgetView);
                                Log.i(LOGTAG, "UpdateViewport for existing player: "
                                        + rect);
                                mMediaPlayerV1.setViewPort(rect);
                                mMediaPlayerV1.loadMedia(mediaUriList,
                                        customAttrib);
                            } catch (Exception e) {
                                Log.e(LOGTAG,
                                        "Error while loading existing player:"
                                                + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * This method will return Media Player type based on media player string
     * 
     * @param mediaPlayerType
     * @return matching type, or null if unknown
     */
    private MediaPlayerType getMediaPlayerType(String mediaPlayerType) {
        // Matches case-insensitively: "VOD" gives VOD and "Radio" gives RADIO, while any other
        // string gives null and a warning. A null argument throws NullPointerException.
        MediaPlayerType mediaType = null;
        if (mediaPlayerType.equalsIgnoreCase("aod")) {
            mediaType = MediaPlayerType.AOD;
        } else if (mediaPlayerType.equalsIgnoreCase("vod")) {
            mediaType = MediaPlayerType.VOD;
        } else if (mediaPlayerType.equalsIgnoreCase("tv")) {
            mediaType = MediaPlayerType.TV;
        } else if (mediaPlayerType.equalsIgnoreCase("radio")) {
            mediaType = MediaPlayerType.RADIO;
        } else {
            Log.w(LOGTAG, "Media Type not found");
        }
        return mediaType;
    }

    /**
     * Template for the control methods below. Each looks up the player by id, delegates if found,
     * logs if not, and catches any exception so nothing propagates to the caller.
     */
    @Override
    public void play(String player_id) {
        Log.i(LOGTAG, "play() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.play();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in play()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in Play()" + e.getMessage());
        }
    }

    @Override
    public void pause(String player_id) {
        Log.i(LOGTAG, "pause() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.pause();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in pause()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in Pause() " + e.getMessage());
        }
    }

    /**
     * mIsRemove is set before remove() is called, so a load() that arrives before the REMOVE event
     * is deferred. If the lookup or remove() throws, the skin view and receiver are released here
     * instead of in the REMOVE handler.
     */
    @Override
    public void remove(String player_id) {
        Log.i(LOGTAG, "remove() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mIsRemove = true;
                mMediaPlayerV1.remove();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in remove()");
            }
        } catch (Exception e) {
            if (mCustomWidgetView != null) {
                mCustomWidgetView.unInitialize();
            }
            if (mBroadcastRegistered && mLocalBroadcastReceiver != null) {
                Log.d(LOGTAG, "Unregistering AVOD listener");
                LocalBroadcastManager.getInstance(mActivityContext)
                        .unregisterReceiver(mLocalBroadcastReceiver);
                mBroadcastRegistered = false;
            }
            Log.w(LOGTAG, "Error in remove()" + e.getMessage());
        }
    }

    @Override
    public void hide(String player_id) {
        Log.i(LOGTAG, "hide() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.hide();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in hide()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in hide()" + e.getMessage());
        }
    }

    @Override
    public void show(String player_id) {
        Log.i(LOGTAG, "show() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.show();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in show()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in show() " + e.getMessage());
        }
    }

    @Override
    public void stop(String player_id) {
        Log.i(LOGTAG, "stop() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.stop();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in stop()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in stop() " + e.getMessage());
        }

    }

    @Override
    public void pauseVODPlayer() {
    }

    @Override
    public void orientationChange() {

    }

    /**
     * Returns true only when the player is mapped and the viewport has four entries. Each of left,
     * top, right and bottom is converted with Utils.convertSizeToDeviceDependent before the Rect
     * is built. For an unmapped id the viewport is kept for that player's READY event, and false
     * is returned.
     */
    @Override
    public boolean updateViewport(String player_id, int[] viewport) {
        Log.i(LOGTAG, "updateviewport() called: ");
        mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
        if (mMediaPlayerV1 != null) {
            // mViewport also feeds a deferred load() and the READY replay, so this call changes
            // the viewport those later use.
            mViewport = viewport;
            if (mViewport != null) {
                if (mViewport.length == 4) {
                    Log.d(LOGTAG, "viewport in update viewport: ");
                    for (int v : mViewport) {
                        Log.d(LOGTAG, "viewport : " + v);
                    }
                    Rect rect = new Rect(Utils.convertSizeToDeviceDependent(
                            mViewport[0], mActivityContext),
                            Utils.convertSizeToDeviceDependent(mViewport[1],
                                    mActivityContext), Utils
                                    .convertSizeToDeviceDependent(mViewport[2],
                                            mActivityContext),
                            Utils.convertSizeToDeviceDependent(mViewport[3],
                                    mActivityContext));
                    mMediaPlayerV1.setViewPort(rect);
                    Log.e(LOGTAG, "viewport after scaling: " + rect.left
                            + " , top:  " + rect.top + ", right " + rect.right
                            + ", bottom " + rect.bottom);
                    return true;
                } else {
                    Log.e(LOGTAG, "viewport is not a valid argument");
                }
            } else {
                Log.e(LOGTAG, "viewport is null");
            }
        } else {
            Log.e(LOGTAG, "MediaPlayer " + player_id
                    + " is null in updateViewport(). Save the coordinates");
            isUpdateViewportPending = true;
            updateViewportPlayerId = player_id;
            mViewport = viewport;
        }
        return false;
    }

    @Override
    public void showNativeControls(String playerId) {

    }

    @Override
    public void hideNativeControls(String playerId) {

    }

    /**
     * Always returns true. The current skin view is dropped before the player lookup, so an
     * unmapped id or a blank skin string leaves no skin view afterwards. A cached view is attached
     * directly; otherwise SkinManager builds the skin and onSkinReady() attaches it.
     */
    @Override
    public boolean configureGUI(String player_id, String jsonString) {
        Log.i(LOGTAG, "configureGUI() called");
        if (mCustomWidgetView != null) {
            mCustomWidgetView.unInitialize();
        }
        mCustomWidgetView = null;
        mSkinView = null;
        mSkinFile = jsonString;
        Log.v(LOGTAG, "Skinfile: " + mSkinFile);
        mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
        if (mMediaPlayerV1 != null) {
            if (mSkinFile != null && !mSkinFile.isEmpty()
                    && !mSkinFile.equalsIgnoreCase("null")) {
                Log.v(LOGTAG, "Get View from cache: " + mSkinFile.hashCode());
                mCustomWidgetView = mMemoryCache
                        .getViewFromMemCache(mSkinFile.hashCode());
                if (mCustomWidgetView != null) {
                    Log.v(LOGTAG, "View available in the cache");
                    mCustomWidgetView.initializeReferences(this, mSkinManager,
                            mCallbackListener, player_id);
                    mCustomWidgetView.updateRoot(mCustomWidgetView);
                    mCustomWidgetView.registerListener();
                    if (mMediaPlayerV1 != null){
                        mCustomWidgetView.setMediaPlayer(mMediaPlayerV1);
                    }
                    mMediaPlayerV1.configureGui(mCustomWidgetView);
                } else {
                    // Routes the coming onSkinReady() to its configure branch.
                    isConfigureGui = true;
                    Log.v(LOGTAG, "configureGUI() calling setSkin. MediaPLayerV1 : " + mMediaPlayerV1);
                    mSkinManager.setSkin(player_id, jsonString, this);
                }
            }
        }
        return true;
    }

    /**
     * Copies the player's list into a new array, caches it and returns it. An unmapped player or
     * an error returns the last cached array, which is null before the first success and after
     * clearReferences().
     */
    @Override
    public String[] playlistGetInfo(String player_id) {
        Log.i(LOGTAG, "playlist get info() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                ArrayList<String> playListInfo = mMediaPlayerV1
                        .playlistGetInfo();
                String[] playListArray = new String[playListInfo.size()];

                for (int i = 0; i < playListInfo.size(); i++) {
                    playListArray[i] = playListInfo.get(i);
                }
                mPlayListArray = playListArray;
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistGetInfo()");
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, "Error while getting PlayList " + ex.getMessage());
        }
        return mPlayListArray;
    }

    /**
     * Returns the last successfully read index, or -1 if none has been read.
     */
    @Override
    public int playlistGetCurrentItemIndex(String player_id) {
        Log.i(LOGTAG, "playlistGetCurrentItemIndex() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mCurrentIndex = mMediaPlayerV1.playlistGetCurrentItemIndex();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistGetCurrentItemIndex()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while getting the playlist current Item index "
                            + e.getMessage());
        }
        return mCurrentIndex;
    }

    /**
     * Copies the URIs into a list. A negative index appends through the one-argument overload; any
     * other index is passed on for insertion. A null mediaURIs array throws, and the exception is
     * logged.
     */
    @Override
    public void playlistAddItemByMediaURI(String player_id,
            String[] mediaURIs, int index) {
        Log.i(LOGTAG, "playlistAddItemByMediaURI() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                ArrayList<String> mediaUriList = new ArrayList<String>();
                for (String item : mediaURIs) {
                    mediaUriList.add(item);
                }
                if (index < 0) {
                    mMediaPlayerV1.playlistAddItemByMediaURI(mediaUriList);
                } else {
                    mMediaPlayerV1.playlistAddItemByMediaURI(mediaUriList, index);
                }
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistAddItemByMediaURI()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while adding an item in playlist using mediaUri "
                            + e.getMessage());
        }
    }

    @Override
    public void playlistRemoveItemByMediaURI(String player_id,
            String mediaURI) {
        Log.i(LOGTAG, "playlistRemoveItemByMediaURI() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.playlistRemoveItemByMediaURI(mediaURI);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistRemoveItemByMediaURI()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while removing an item from the playlist using mediaUri "
                            + e.getMessage());
        }
    }

    @Override
    public void playlistRemoveItemByIndex(String player_id, int index) {
        Log.i(LOGTAG, "playlistRemoveItemByIndex() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.playlistRemoveItemByIndex(index);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistRemoveItemByIndex()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while removing an item from the playlist using index "
                            + e.getMessage());
        }
    }

    @Override
    public void playlistPlayItemByIndex(String player_id, int index) {
        Log.i(LOGTAG, "playlistPlayItemByIndex() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.playlistPlayItemByIndex(index);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistPlayItemByIndex()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while playing an item in the playlist using index "
                            + e.getMessage());
        }
    }

    @Override
    public void playlistPlayPrevious(String player_id) {
        Log.i(LOGTAG, "playlistPlayPrevious() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.playlistPlayPrevious();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistPlayPrevious()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while playing previous item in the playlist "
                    + e.getMessage());
        }
    }

    @Override
    public void playlistPlayNext(String player_id) {
        Log.i(LOGTAG, "playlistPlayNext() called: ");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.playlistPlayNext();
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistPlayNext()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while playing next item in the playlist "
                    + e.getMessage());
        }
    }

    /**
     * Scales the STREAM_MUSIC volume to a fraction of its maximum; a level of 7 with a maximum of
     * 15 gives about 0.467. If a step throws, the last mVolumeLevel is returned, which may be the
     * maximum stored by getMaxVolume().
     */
    @Override
    public double getVolume(String player_id) {
        try {
            AudioManager audioManager = (AudioManager) ShellAppV1
                    .getParentActivity().getSystemService(
                            android.content.Context.AUDIO_SERVICE);
            int volumeLevel = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.v(LOGTAG, "getVolume() called: " + volumeLevel);
            mVolumeLevel = scaleVolumeToDouble(volumeLevel);
            Log.v(LOGTAG, "getVolume() called: Volume level after scaling " + mVolumeLevel);
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while getting Volume " + e.getMessage());
        }
        return mVolumeLevel;
    }

    /**
     * Scales the 0-to-1 level to device steps and clamps it to the maximum. With a maximum of 15,
     * 0.5 gives 7 after truncation, and 1.2 gives 18, which is clamped to 15. Flags of 0 request
     * no volume UI. Returns true unless an exception was caught.
     */
    @Override
    public boolean setVolume(String player_id, double level) {
        boolean isVolumeSet = false;
        try {
            int volumeLevel = (scaleVolumeToInt(level));
            AudioManager audioManager = (AudioManager) ShellAppV1
                    .getParentActivity().getSystemService(
                            android.content.Context.AUDIO_SERVICE);
            audioManager
                    .setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volumeLevel > audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC) ? audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                    : volumeLevel, 0);
            Log.i(LOGTAG, "setVolume() called: Volume Level after scaling "
                    + volumeLevel);
            isVolumeSet = true;
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while getting Volume " + e.getMessage());
        }
        return isVolumeSet;
    }

    /**
     * Returns the player's current time, or the last value read if the lookup or the call fails.
     */
    @Override
    public long getCurrentTime(String player_id) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mCurrentTime = mMediaPlayerV1.getCurrentTime();
                Log.v(LOGTAG, "mCurrentTime in current Time " + mCurrentTime);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in getCurrentTime()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while playing an item in the playlist using index "
                            + e.getMessage());
        }
        return mCurrentTime;
    }

    @Override
    public long getDuration(String player_id) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mDuration = mMediaPlayerV1.getDuration();
                Log.v(LOGTAG, "duration in getDuration() " + mDuration);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in getDuration()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG,
                    "Error while playing an item in the playlist using index "
                            + e.getMessage());
        }

        return mDuration;
    }

    /**
     * Converts seconds to milliseconds in int arithmetic; 90 gives 90000, and values above 2147483
     * seconds wrap around. Other failures are only logged.
     */
    @Override
    public void seek(String player_id, int seconds) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
           if (mMediaPlayerV1 != null) {
                int finalTime = seconds * 1000;
                Log.v(LOGTAG, "Final time to seek:" + finalTime);
                mMediaPlayerV1.seek(finalTime);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in seek()");
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Error in seek(): " + e.getMessage());
            // Player not ready yet: retry the seek on the next PLAYING event
            if ("IllegalStateException".equalsIgnoreCase(e.getMessage())) {
                mIsSeekPending = true;
                mPendingSeekPlayerId = player_id;
                mPendingSeekTime = seconds;
            }
        }
    }

    /**
     * Returns the player's display state, or the last one read.
     */
    @Override
    public String getDisplayState(String player_id) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mDisplayState = mMediaPlayerV1.getDisplayState();
                Log.v(LOGTAG, "getDisplayState() called:" + mDisplayState);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in getDisplayState()");
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, "Error in getDisplayState()" + ex.getMessage());
        }
        return mDisplayState;
    }

    /**
     * Returns true once the request has been issued. The orientation change and full-screen notice
     * follow only when the FULL_SCREEN_CHANGE event arrives.
     */
    @Override
    public boolean requestFullScreen(String player_id) {
        Log.v(LOGTAG, "requestFullScreen() called:");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                Log.i(LOGTAG, "change oreination after requestFullScreen()");
                mMediaPlayerV1.requestFullScreen();
                Log.i(LOGTAG, "requestFullScreen() in AVOD completes.");
                return true;
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in requestFullScreen()");
                return false;
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, "Error in requestFullScreen()" + ex.getMessage());
        }
        return false;
    }

    /**
     * Also called by revertOrientation(). Returns true when the request was issued.
     */
    @Override
    public boolean cancelFullScreen(String player_id) {
        Log.v(LOGTAG, "cancelFullScreen() called:");
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                mMediaPlayerV1.cancelFullScreen();
                return true;
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in cancelFullScreen()");
                return false;
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, "Error in cancelFullScreen()" + ex.getMessage());
        }
        return false;
    }

    /**
     * Same teardown as destroy(), but without the outer try, and it unregisters the receiver
     * without checking mBroadcastRegistered.
     */
    @Override
    public void reset() {
        Log.v(LOGTAG, "reset() called:");
        if (mCustomWidgetView != null) {
            mCustomWidgetView.unInitialize();
        }
        Iterator<Map.Entry<String, MediaPlayerV1>> iterator = mMediaPlayerMapper
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MediaPlayerV1> entry = iterator.next();
            try {
                entry.getValue().remove();
            } catch (Exception e) {
                Log.e(LOGTAG, "Removing player :" + entry.getKey());
            }
            iterator.remove();
        }
        Log.d(LOGTAG, "Unregistering receiver during reset.");
        LocalBroadcastManager.getInstance(mActivityContext)
                .unregisterReceiver(mLocalBroadcastReceiver);
        mBroadcastRegistered = false;
        clearReferences();
    }

    /**
     * This method will clear references
     */
    private void clearReferences() {
        // Nulling the receiver means this instance cannot register for events again. The details,
        // subtitle and soundtrack maps are left as they are.
        mLocalBroadcastReceiver = null;
        mMediaURIs = null;
        mViewport = null;
        mMediaPlayerType = null;
        mPlayListArray = null;
        mAutoPlay = false;
        mBroadcastRegistered = false;
        playerDetails = null;
    }

    /**
     * This method will be used to get cached media player instance
     * 
     * @param player_id
     *            of media player
     */
    private MediaPlayerV1 getRequestedMediaPlayer(String player_id) {
        // Returns null for an unknown id. A null id throws NullPointerException from the
        // ConcurrentHashMap lookup in the log line; most callers catch it in their try block.
        Log.v(LOGTAG, "Getting requested media player from map. ");
        Log.v(LOGTAG, "Player id: " + player_id + " and player : "
                + mMediaPlayerMapper.get(player_id));
        if (mMediaPlayerMapper.containsKey(player_id)) {
            return mMediaPlayerMapper.get(player_id);
        } else {
            return null;
        }
    }

    /**
     * This method will be used to get cached subtitle
     * 
     * @param player_id
     *            of media player
     */
    public HashMap<String, String> getSubtitleList(String player_id) {
        // Null until a LOADED_META_DATA event for this id has carried a subtitle map.
        Log.v(LOGTAG, "Getting requested subtitleList for player: "+ player_id + " from map. ");
        if (mSubtitleMapper.containsKey(player_id)) {
            return mSubtitleMapper.get(player_id);
        } else {
            return null;
        }
    }

    /**
     * This method will be used to get cached soundtrack
     * 
     * @param player_id
     *            of media player
     */
    public HashMap<String, String> getSoundtrackList(String player_id) {
        // Null until a LOADED_META_DATA event for this id has carried a soundtrack map.
        Log.v(LOGTAG, "Getting requested soundtrack for player: "+ player_id + " from map. ");
        if (mSoundtrackMapper.containsKey(player_id)) {
            return mSoundtrackMapper.get(player_id);
        } else {
            return null;
        }
    }

    private int scaleVolumeToInt(double currentVolume) {
        // Truncates toward zero: 0.5 with a maximum of 15 gives 7.
        return (int) (getMaxVolume() * currentVolume);
    }

    /**
     * Scaling device volume to double
     * 
     * @param currentDeviceVolume
     *            volume of the device
     * @return scaled volume
     */
    private double scaleVolumeToDouble(int currentDeviceVolume) {
        // getMaxVolume() returns a double, so the division is floating point: 7 over 15 gives
        // about 0.467.
        return currentDeviceVolume / getMaxVolume();
    }

    /**
     * Reads the STREAM_MUSIC maximum and stores it in mVolumeLevel before returning it. On failure
     * the previous mVolumeLevel, -1.0 at first, is returned. Both scaling helpers call it, so each
     * scale also queries the AudioManager.
     */
    @Override
    public double getMaxVolume() {
        Log.v(LOGTAG, "getMaxVolume() called:");
        try {
            AudioManager audioManager = (AudioManager) ShellAppV1
                    .getParentActivity().getSystemService(
                            Context.AUDIO_SERVICE);
            int maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Log.e(LOGTAG, "Getting Max Volume " + maxVolume);
            mVolumeLevel = maxVolume;
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while getting Volume " + e.getMessage());
        }
        return mVolumeLevel;
    }

    /**
     * Dispatches a VOLUME_CHANGE event for every loaded player.
     * 
     * @param newLevel
     *            of the device volume
     */
    public void sendVolumeChangeEvent(int newLevel) {
        Log.i(LOGTAG, "Event recieved: VOLUME_CHANGE, newLevel: " + newLevel);
        // newLevel is only logged; each mapped player gets a VOLUME_CHANGE event with no payload.
        for (String playerId : mMediaPlayerMapper.keySet()) {
            mCallbackListener.onDispatchEvent(playerId,
                    MediaPlayerV1Events.VOLUME_CHANGE.name(), null);
        }
    }

    @Override
    public String getSoundTrack(String player_id) {
        // Returns an empty string when the player is unmapped or the call throws.
        String languageCode = "";
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                languageCode = mMediaPlayerV1.getSoundTrack();
                Log.v(LOGTAG,
                        "getSoundTrack() called: language code returned: "
                                + languageCode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in getSoundTrack()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while getting Soundtrack. " + e.getMessage());
        }
        return languageCode;
    }

    @Override
    public void setSoundTrack(String player_id, String languageCode) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                Log.v(LOGTAG,
                        "setSoundTrack() called with language code: "
                                + languageCode);
                mMediaPlayerV1.setSoundTrack(languageCode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in setSoundTrack()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while setting Soundtrack. " + e.getMessage());
        }
    }

    @Override
    public String getSubtitle(String playerId) {
        // Returns an empty string when the player is unmapped or the call throws.
        String subtitleCode = "";
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(playerId);
            if (mMediaPlayerV1 != null) {
                subtitleCode = mMediaPlayerV1.getSubtitle();
                Log.v(LOGTAG, "getSubtitle() called: subtitle code returned: "
                        + subtitleCode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + playerId
                        + " is null in getSubtitle()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while getting Subtitle. " + e.getMessage());
        }
        return subtitleCode;
    }

    @Override
    public void setSubtitle(String playerId, String subtitleCode) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(playerId);
            if (mMediaPlayerV1 != null) {
                Log.v(LOGTAG, "setSubtitle() called with subtitle code: "
                        + subtitleCode);
                mMediaPlayerV1.setSubtitle(subtitleCode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + playerId
                        + " is null in setSubtitle()");
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error while setting Subtitle. " + e.getMessage());
        }
    }

    @Override
    public void playlistSetRepeatMode(String player_id, String repeatMode) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                Log.v(LOGTAG,
                        "playlistSetRepeatMode() called with repeat mode: "
                                + repeatMode);
                // The mode string is parsed as a decimal int. A non-numeric string throws
                // NumberFormatException, which is logged, and nothing is set.
                mMediaPlayerV1.playlistSetRepeatMode(Integer
                        .parseInt(repeatMode));
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistSetRepeatMode()");
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "Error while setting repeat mode. " + ex.getMessage());
        }
    }

    @Override
    public int playlistGetRepeatMode(String player_id) {
        // Returns 0 when the player is unmapped or the call throws.
        int repeatMode = 0;
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                repeatMode = mMediaPlayerV1.playlistGetRepeatMode();
                Log.v(LOGTAG, "playlistGetRepeatMode() called: repeat mode: "
                        + repeatMode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistSetRepeatMode()");
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "Error while setting repeat mode. " + ex.getMessage());
        }
        return repeatMode;
    }

    @Override
    public void playlistSetShuffleMode(String player_id, boolean shuffleMode) {
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                Log.v(LOGTAG,
                        "playlistSetShuffleMode() called with shuffle mode: "
                                + shuffleMode);
                mMediaPlayerV1.playlistSetShuffleMode(shuffleMode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistSetShuffleMode()");
            }
        } catch (Exception ex) {
            Log.e(LOGTAG,
                    "Error while setting shuffle mode. " + ex.getMessage());
        }
    }

    @Override
    public boolean playlistGetShuffleMode(String player_id) {
        // Returns false when the player is unmapped or the call throws.
        boolean shuffleMode = false;
        try {
            mMediaPlayerV1 = getRequestedMediaPlayer(player_id);
            if (mMediaPlayerV1 != null) {
                shuffleMode = mMediaPlayerV1.playlistGetShuffleMode();
                Log.v(LOGTAG,
                        "playlistGetShuffleMode() called: shuffle mode: "
                                + shuffleMode);
            } else {
                Log.e(LOGTAG, "MediaPlayer " + player_id
                        + " is null in playlistGetShuffleMode()");
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "Error while setting repeat mode. " + ex.getMessage());
        }
        return shuffleMode;
    }

    @Override
    public void setVideoFullScreenMode(
            VideoFullScreenOrientationMode orientationMode) {
        // Only stores the mode; it takes effect at the next FULL_SCREEN_CHANGE, STOP, PLAYLIST_END
        // or REMOVE event.
        mVideoPlaybackOrientationMode = orientationMode;
        Log.v(LOGTAG, " setVideoPlaybackOrientationMode called: orientationMode : " + orientationMode);

    }

    /**
     * Do orientation changes based on the display state.
     */
    private void changeOrientation(String player_id) {
        // Forces landscape only when the device is currently portrait and the landscape mode is
        // set. A device already in landscape leaves mPrevOrientationMode as it was.
        Log.v(LOGTAG, "ChangeOrientation called: " + mVideoPlaybackOrientationMode);
        Configuration config = mActivityContext.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT &&
                mVideoPlaybackOrientationMode == VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE) {
            Log.v(LOGTAG, "ChangeOrientation called ..1: ");
            mPrevOrientationMode = 1;
            mActivityContext
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Change the screen orientation to original orientation mode.
     */
    private void revertOrientation(String player_id) {
        Log.v(LOGTAG, "RevertOrientation called: ");
        // Acts only after changeOrientation() has forced landscape, and only while the mode is
        // still landscape. The flag is cleared before cancelFullScreen() is called. Portrait is
        // requested and then SCREEN_ORIENTATION_SENSOR, which leaves the final requested
        // orientation to the device sensor.
        if (mPrevOrientationMode == 1 &&
                mVideoPlaybackOrientationMode == VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE) {
            mPrevOrientationMode = 0;
            cancelFullScreen(player_id);
            mActivityContext
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mActivityContext
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Send full screen mode switching event to JS.
     *
     * @param isFullScreen true is full screen mode, false is otherwise.
     */
    private void sendFullScreenSwitchEvent(boolean isFullScreen) {
        // Sends MEDIA_DISPLAY_STATE_CHANGE to the shell with one string under
        // EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE: the FULL_SCREEN screen type when true, NORMAL
        // otherwise.
        Bundle eventBundle = new Bundle();
        if (isFullScreen) {
            eventBundle
                    .putString(
                            InFlightIntentExtras.EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE
                                    .getKeyName(),
                            MediaPlayerFullScreenType.FULL_SCREEN
                                    .getScreenType());
        } else {
            eventBundle
                    .putString(
                            InFlightIntentExtras.EVENT_DATA_SHELLAPP_MEDIA_DISPLAY_STATE
                                    .getKeyName(),
                            MediaPlayerFullScreenType.NORMAL.getScreenType());
        }
        ShellAppBroadcast
                .sendShellAppEventUpdate(
                        ShellAppV1Events.MEDIA_DISPLAY_STATE_CHANGE.name(),
                        eventBundle, mActivityContext);
    }

    /**
     * Appends one line of text to a fixed file in a folder under the external storage Download
     * directory, creating the folder and file on first use. Because it is static and synchronized,
     * calls from all instances are serialized on the class. The writer is created once per process
     * with FileOutputStream(File), which truncates the file, so each process run starts with an
     * empty file, and every line is flushed at once.
     */
    public static synchronized void appendLog(final String text) {
        if (JSONFile == null) {
            File logDir = new File(
                    Environment.getExternalStorageDirectory()
                            + "/Download/AcmeMedia/");

            // mkdirs() is true only when it created the folder; isDirectory() covers a folder that
            // already exists.
            if (logDir.mkdirs() || logDir.isDirectory()) {
                JSONFile = new File(
                        Environment.getExternalStorageDirectory()
                                + "/Download/AcmeMedia/JSONtemp.txt");
                if (JSONFile != null && !JSONFile.exists()) {
                    try {
                        JSONFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // The UTF-8 writer is opened once and kept open across calls.
            if (buf == null) {
                buf = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(JSONFile), "UTF-8"));
            }
            buf.append(text);
            buf.newLine();
            buf.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scaleMediaView(float zoomFactor) {

    }

    /**
     * Holds the arguments of one load() call, stored per player id. The service callback reads
     * them back for its player; the event handler reads the media player type.
     */
    class MediaPlayerAttrDetails {
        /**
         * A plain holder with package-private fields and no checks; the array setters keep the
         * caller's array references.
         */
        String playerId;
        String[] mediaURIs;
        int[] viewport;
        String mediaPlayerType;
        boolean autoPlay;
        String ppvToken;
        String soundtrack;
        String subtitle;
        String jsonString;

        protected String getPlayerId() {
            return playerId;
        }

        public void setSubtitle(String subtitleCode) {
            this.subtitle = subtitleCode;
        }

        protected String getSubtitle() {
            return subtitle;
        }

        protected void setPlayerId(String playerId) {
            this.playerId = playerId;
        }

        protected String[] getMediaURIs() {
            return mediaURIs;
        }

        protected void setMediaURIs(String[] mediaURIs) {
            this.mediaURIs = mediaURIs;
        }

        protected int[] getViewport() {
            return viewport;
        }

        protected void setViewport(int[] viewport) {
            this.viewport = viewport;
        }

        protected String getMediaPlayerType() {
            return mediaPlayerType;
        }

        protected void setMediaPlayerType(String mediaPlayerType) {
            this.mediaPlayerType = mediaPlayerType;
        }

        protected boolean isAutoPlay() {
            return autoPlay;
        }

        protected void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        protected String getPpvToken() {
            return ppvToken;
        }

        protected void setPpvToken(String ppvToken) {
            this.ppvToken = ppvToken;
        }

        protected String getJsonString() {
            return jsonString;
        }

        protected void setJsonString(String jsonString) {
            this.jsonString = jsonString;
        }

        protected String getSoundtrack() {
            return soundtrack;
        }

        protected void setSoundtrack(String soundtrack) {
            this.soundtrack = soundtrack;
        }
    }
}
