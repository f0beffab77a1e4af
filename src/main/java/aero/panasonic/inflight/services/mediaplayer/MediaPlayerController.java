/*
 * Runs one media player for audio, video or TV and keeps its Android views in step with it.
 * createPlayer stores the context and viewport and builds a view group holding
 * MediaPlayerCustomView and a FrameLayout anchor. play() creates the player through
 * MediaPlayerFactory on first use, sets the current item's URL and prepares it. The player's
 * callbacks return through IMediaPlayBackEventListener and are turned into numeric state codes and
 * events for the IMediaPlayerEventListener. A flow state, activation flags and a static lock
 * coordinate play, stop and deactivation, and view work from other threads is posted to the main
 * looper.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

class MediaPlayerController implements
        IMediaPlayBackEventListener {
    private static final String TAG = MediaPlayerController.class.getSimpleName();
    /**
     * Compared in skipPlay with differences of DeviceInfo.getDeviceTime, in that clock's units, to
     * drop a repeated play of the same URI that arrives too soon.
     */
    private static final int SKIP_INTERVAL = 50;
    // The buffer rate reaches min buffering when the first packet arrives
    private static final int MIN_BUFFER_RATE = 0;
    // The buffer rate reaches max buffering when there is enough packet to play
    // back
    private static final int MAX_BUFFER_RATE = 100;
    // context of application using API
    private Context mContext;
    // MediaItem to be played
    private MediaItem mMediaItem;
    /**
     * Item actually handed to the player by the private play(): the sub-item at
     * mCurrentMediaSubItemIndex, or mMediaItem itself when the index is -1. It is cleared when the
     * stop info ends playback for good.
     */
    private MediaItem mCurrentMediaSubItem;
    // Player type : AOD, VOD, TV
    private int mPlayerType;

    // MediaPlayerBase object type
    private MediaPlayerBase mMediaPlayer;
    // Lock shared by all controllers
    private static volatile Object[] sMediaPlayerLock = new Object[0];

    // Listener for media player events
    private IMediaPlayerEventListener mMediaPlayerEventListener;

    // Parent Views
    private View mParentView;

    // ViewGroup added to the parent view, holding MediaPlayerCustomView
    private ViewGroup mMediaPlayerViewGroup;

    // Custom View For Media Player
    private MediaPlayerCustomView mMediaPlayerCustomView;

    // Control Widgets Layout Shown over MediaPlayer View
    private BaseMediaPlayerControlWidgets mControlWidgets;

    // Control View Layout Shown over MediaPlayer View
    private View mControlViewWidgets;

    // Anchor view inside MediaPlayerCustomView holding the display and
    // control widgets
    private View mPlayerAnchorView;

    // Rect for MediaPlayerCustomView
    private Rect mMediaPlayerViewPort = new Rect(0, 0, 0, 0);

    /**
     * Latches for onBufferingUpdate. The ToSend flags mark an event due in the current call.
     * bMinBufferSend and bMaxBufferSend remember that WAITING or CAN_PLAY already went out, so
     * each is reported once per buffering cycle.
     */
    private boolean bBufferToSend = false;
    private boolean bMaxBufferToSend = false;
    private boolean bMinBufferToSend = false;
    private boolean bMaxBufferSend = false;
    private boolean bMinBufferSend = false;
    /**
     * Re-armed by each private play() and cleared after onCanSeek is sent, so onTimeUpdate reports
     * seekability once per item or sub-item.
     */
    private boolean bCanSeekToSend = true;

    /**
     * Set by play(MediaItem) right after initializePlayer. Cleared by __deactivate when the player
     * is released, so the next play() creates and registers a new player.
     */
    protected boolean mIsPlayerInitialized;
    /**
     * True from activation until the resumed item is prepared. It makes play() keep the saved
     * resume position and makes onPrepared seek to it instead of simply starting.
     */
    private boolean bActivate;
    /**
     * Set when play() arrives while an earlier prepare is still running. onPrepared or onError
     * then replays mMediaItemToStart.
     */
    private boolean bStartPlay;
    /**
     * True once setDisplay gave the player a view with a real viewport, not the 1x1 placeholder.
     * While it is false, play() reapplies the display mode through setPlayerView.
     */
    private boolean bSetDisplay;
    private String mUri;
    /**
     * Device time of the latest play(MediaItem) call, compared by skipPlay.
     */
    private long startTime;

    /**
     * -1 means start at the beginning. Otherwise it holds the extra value of the stop info that
     * finished deactivation, which onPrepared passes to seekTo after reactivation.
     */
    private long mPlayBackStartOffset = -1;
    /**
     * Item requested while a prepare was still running, replayed from onPrepared or onError.
     */
    private MediaItem mMediaItemToStart;
    /**
     * Handler on the main looper, created in createPlayer. isOnUiThread and all posting use it, so
     * createPlayer must run before any method that reaches them.
     */
    private Handler mHandler;
    /**
     * True while commands may reach the player. deactivateMediaPlayer clears it and
     * __activateMediaPlayer sets it again. It starts true, so a new controller can play without an
     * activation step.
     */
    protected boolean bActivated = true;
    /**
     * Deactivation was requested and waits for the player's stop info. Play, stop, seek, resume
     * and stream commands are ignored while it is set.
     */
    private boolean bDeactivate;
    /**
     * Set once __deactivate has released the player, so remove() does not release it a second
     * time.
     */
    protected boolean bDeactivated;
    /**
     * stop() arrived before prepare finished. onPrepared then stops the player instead of starting
     * it.
     */
    private boolean bStopOnPrepared;
    /**
     * Set by stop(). The next stop info then ends playback instead of moving on to the next
     * sub-item, and clears the flag.
     */
    private boolean bStopPlayback = false;

    /**
     * Decides whether rebuilt or resized views are made visible. hide() and AOD viewport updates
     * set it. show(), initializePlayer and non-AOD viewport updates clear it.
     */
    private boolean isPlayerHidden = false;
    /**
     * Audio and text stream codes read from the item in play(MediaItem) and applied to the player
     * in onPrepared.
     */
    private String mSoundTrack;
    private String mSubtitle;
    /**
     * LinearLayout added over the activity content while in fullscreen. The video display and the
     * control overlay move into its hierarchy, and __cancelFullScreen moves them back to the
     * anchor.
     */
    private View fullScreenRootView;

    /**
     * Coarse progress of the player commands. It decides whether play() must defer a request,
     * whether stop() must wait for prepare, and which steps the info and error callbacks take.
     */
    private PLAYER_FLOW_STATE mPlayerControllerState = PLAYER_FLOW_STATE.UNKNOWN;

    /**
     * Steps are UNKNOWN in createPlayer; INIT_CMD_START and INIT_CMD_END around initializePlayer;
     * PREPARE_CMD_START when a data source is set; PREPARE_CMD_END in onPrepared, on info 100 or
     * on error; and STARTED on info 20001.
     */
    private static enum PLAYER_FLOW_STATE {
        UNKNOWN, // Default State
        INIT_CMD_START, // Player Initialization Start
        INIT_CMD_END, // Player Initialization Completed
        PREPARE_CMD_START, // MediaPlayer prepare start
        PREPARE_CMD_END, // MediaPlayer prepared and ready to play
        STARTED, // Player has started the playback
        STOPPED, // Player has stopped the playback
    }

    /**
     * Installed on the anchor view for VOD and TV and on the fullscreen root. Each touch
     * reattaches the control widgets and shows them. The touch counts as consumed only when
     * BaseMediaPlayerControlWidgets are in use.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            boolean consumed = false;
            if (mControlWidgets != null) {
                Log.v(TAG, "onTouch: setControlWidgetsView called");
                setControlWidgetsView();
                Log.v(TAG, "1. touchListener with media type: " + mPlayerType);
                // Show Control widgets again if it is still not visible
                Log.v(TAG, "1. showMediaControlWidget called with -1");
                mControlWidgets.show(0);
                consumed = true;
            }
            return consumed;
        };
    };
    /**
     * Media URIs of the current and the previous play(MediaItem) request. play() compares them to
     * tell a new item from a repeated one.
     */
    private String mMediaUri;
    private String mMediaUriPrev;

    /**
     * Keeps the license check in play() running until it first succeeds, then stays false.
     */
    private boolean mCheckValidPlayer=true;
    /**
     * -1 plays mMediaItem itself. A value of 0 or more selects that entry of
     * mMediaItem.getSubItems().
     */
    private int mCurrentMediaSubItemIndex=-1;
    /**
     * Set while a fullscreen switch is pending and cleared by __requestFullScreen when it
     * completes. onPrepared retries the request if the player is still not fullscreen, and onError
     * drops it.
     */
    private boolean mRequestFullscreen;
    /**
     * Set when a cancel is requested and cleared when __cancelFullScreen has finished.
     */
    private boolean mCancelFullscreen;


    /**
     * Installs the caller's control overlay; the method ignores null. A
     * BaseMediaPlayerControlWidgets replaces any earlier widget and drops a plain-view overlay.
     * Any other View becomes the plain overlay and drops the widgets. So at most one of
     * mControlWidgets and mControlViewWidgets is set, which the attach, show and remove code
     * depends on. Nothing is attached here; setControlWidgetsView does that later.
     */
    void initialize(View controlWidget) {
        if(controlWidget != null){
        Log.v(TAG, "initialize called");
        if (controlWidget instanceof BaseMediaPlayerControlWidgets) {
            Log.v(TAG, "instanceof BaseMediaPlayerControlWidgets");
            if (mControlWidgets != null) {
                mControlWidgets.removeMediaControlWidget();
                safeRemoveView(mControlWidgets);
            }
            mControlWidgets = (BaseMediaPlayerControlWidgets) controlWidget;
            if(mControlViewWidgets != null){
                safeRemoveView(mControlViewWidgets);
                mControlViewWidgets = null;
            }
        } else if (controlWidget instanceof View) {
            Log.v(TAG, "instanceof View");
            if (mControlViewWidgets != null) {
                Log.v(TAG, "Removing mControlViewWidgets");
                safeRemoveView(mControlViewWidgets);
            }
            mControlViewWidgets = controlWidget;
            Log.v(TAG , "New mControlViewWidgets" + mControlViewWidgets);
            if (mControlWidgets != null) {
                Log.v(TAG, "Removing mControlWidgets");
                mControlWidgets.removeMediaControlWidget();
                safeRemoveView(mControlWidgets);
                mControlWidgets = null;
            }
            
        }
        }
    }

    /**
     * Creates the player on first use and returns validSDKLicense()'s result, or -1 if the factory
     * gives no player. play() treats any negative value as failure and passes it back to its
     * caller.
     */
    private int checkPlayerIsValid() {
        int ret = 0;

        if (mMediaPlayer == null) {

            mMediaPlayer = MediaPlayerFactory.createPlayer(mContext,
                    mPlayerType);
        }
        if (mMediaPlayer == null) {
            Log.e(TAG, "MediaPlayer initialization failed");
            ret = -1;
        } else {
            ret = mMediaPlayer.validSDKLicense();
        }
        return ret;
    }

    /**
     * Applies the player's current display mode, fullscreen or regular.
     */
    private void setPlayerView(){
        if(mMediaPlayer != null){
            // Both branches reattach the display view and the control overlay, so this also
            // reapplies the current mode after views are rebuilt.
            if(!mMediaPlayer.isFullScreen()){
                cancelFullScreen();
            }else{
                requestFullScreen();
            }
        }
    }

    /**
     * Gives the view to the player as the video surface, only for VOD and TV and only once the
     * viewport has nonzero right and bottom. The 1x1 placeholder still gets the display but leaves
     * bSetDisplay false, so play() calls setPlayerView again. Example: viewport right=1, bottom=1
     * calls setDisplay and leaves the flag false; right=1280, bottom=720 sets it true.
     */
    private void setDisplay(View view) {
        if (view != null) {
            if (mPlayerType == MediaPlayerType.VOD.getMediaPlayerType()
                    || mPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
                if (mMediaPlayerViewPort.right != 0
                        && mMediaPlayerViewPort.bottom != 0) {
                    bSetDisplay = true;
                    if (mMediaPlayer != null) {
                        Log.v(TAG, "setDisplay() calling setDisplay");
                        mMediaPlayer.setDisplay(view);
                    }
                }
                if(mMediaPlayerViewPort.right == 1 && mMediaPlayerViewPort.bottom == 1){
                    bSetDisplay = false;
                }
            }

        }

    }

    /**
     * Creates the player if needed, registers this controller for its callbacks and posts the
     * wake-mode setup to the main thread. Returns 0 on success and -1 with no context or no
     * player. The posted task sets the wake mode only if the anchor view exists when it runs.
     */
    int initializePlayer() {
        int ret = -1;
        if (mContext != null) {

            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayerFactory.createPlayer(mContext,
                        mPlayerType);
            }
            if(mMediaPlayer == null){
                Log.e(TAG, "MediaPlayer initialization failed");
            }else{            
                mMediaPlayer.setMediaPlayBackListener(this);
                isPlayerHidden = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null && mPlayerAnchorView != null) {
                            Log.v(TAG, "initializePlayer(): " + mMediaPlayer);
                            mMediaPlayer.setWakeMode(mContext,
                                    PowerManager.PARTIAL_WAKE_LOCK);
                        }
                    }
                });
                ret = 0;
            }
        }
        return ret;

    }

    /**
     * Must be the first call. It stores the context and player type, creates the main-looper
     * Handler the other methods use and copies the viewport. The player itself is created later by
     * play(). A null parent keeps the parent from before, and views are built only when some
     * parent is known. The flow state starts again at UNKNOWN.
     */
    void createPlayer(final Context context, final Rect mediaView,
            final int playerType, final View parent) {
        mContext = context;
        mPlayerType = playerType;
        mHandler = new Handler(Looper.getMainLooper());
        if (mHandler != null) {
            if (mediaView != null) {
                mMediaPlayerViewPort.bottom = mediaView.bottom;
                mMediaPlayerViewPort.right = mediaView.right;
                mMediaPlayerViewPort.left = mediaView.left;
                mMediaPlayerViewPort.top = mediaView.top;
            }
            if(parent != null){
            mParentView = parent;
            }
            mPlayerControllerState = PLAYER_FLOW_STATE.UNKNOWN;
            if (mParentView != null) {
                initializePlayerViews(true);
            }
        }
    }

    /**
     * Creates the player view group, adds it to the parent view and places
     * MediaPlayerCustomView and the anchor view in it. Runs on the UI thread.
     */

    private void initializePlayerViews(final boolean add) {
        Log.v(TAG, "initializePlayerViews() called");
        if (isOnUiThread()) {
            // Received on main UI thread
            Log.d(TAG,
                    "initializePlayerViews : Received command in main UI thread");
            __initializePlayerViews(add);
        } else {
            // Received on not main UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    __initializePlayerViews(add);
                }
            });
        }
    }

    /**
     * Builds or reuses the views and reattaches each one, so repeated calls never duplicate
     * children. The hierarchy is parent, then mMediaPlayerViewGroup, then mMediaPlayerCustomView,
     * then mPlayerAnchorView. This runs on the main thread, so each safeRemoveView detaches at
     * once. That matters because addView refuses a view that still has a parent.
     */
    private void __initializePlayerViews(final boolean add) {

        if (mMediaPlayerViewGroup == null) {
            mMediaPlayerViewGroup = new LinearLayout(mContext);
        }
        safeRemoveView(mMediaPlayerViewGroup);
        Log.v(TAG, "Adding MediaPlayerViewGroup to Parent View");
        ((ViewGroup) mParentView).addView(mMediaPlayerViewGroup);

        if (mMediaPlayerCustomView == null) {
            mMediaPlayerCustomView = new MediaPlayerCustomView(mContext);
            if (mMediaPlayerCustomView == null) {
                Log.e(TAG, "Memory Alloc failure");
            }
        }
        safeRemoveView(mMediaPlayerCustomView);

        if (mMediaPlayerViewPort == null) {
            Log.e(TAG, "MediaPlayer ViewPort not initialised yet");
        } else {
            
            // Set initialize layout params to add MediaPlayerCustomView to it.
            int left = mMediaPlayerViewPort.left;
            int top = mMediaPlayerViewPort.top;
            int right = mMediaPlayerViewPort.right;
            int bottom = mMediaPlayerViewPort.bottom;

            // A 0x0 viewport becomes 1x1, and the change is written back to mMediaPlayerViewPort.
            // setDisplay treats exactly 1x1 as "no real viewport yet" and leaves bSetDisplay
            // false.
            if (right == 0 && bottom == 0) {
                right = 1;
                bottom = 1;
                mMediaPlayerViewPort.right = 1;
                mMediaPlayerViewPort.bottom = 1;
            }

            // Right and bottom serve as width and height, and left and top as margins. Example:
            // viewport (10, 20, 640, 360) gives a 640x360 view placed 10 from the left and 20 from
            // the top.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    right, bottom);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            Log.v(TAG, "leftMargin: " + left + " topMargin: " + top);

            mMediaPlayerCustomView.setLayoutParams(layoutParams);

            Log.v(TAG, "Adding MediaPlayerCustomView to MediaPlayerViewGroup");
            mMediaPlayerViewGroup.addView(mMediaPlayerCustomView);

            if (!isPlayerHidden) {
                // Only video types get a black background; AOD keeps the default.
                if (mPlayerType == MediaPlayerType.VOD.getMediaPlayerType()
                        || mPlayerType == MediaPlayerType.TV
                                .getMediaPlayerType()) {
                    if (mMediaPlayerCustomView != null) {
                        Log.d(TAG, "Painting Custom View BLACK");
                    }
                    mMediaPlayerCustomView
                            .setBackgroundColor(Color.BLACK);
                }
                Log.v(TAG, "Making Custom View visible");
                mMediaPlayerCustomView.setVisibility(View.VISIBLE);
                mMediaPlayerViewGroup.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "Making Custom View invisible");
                mMediaPlayerCustomView.setVisibility(View.GONE);
                mMediaPlayerViewGroup.setVisibility(View.GONE);
            }

            mMediaPlayerCustomView.requestFocus();

            // The anchor is created once and reused, so the display and overlay attached to it
            // survive a rebuild.
            if (mPlayerAnchorView == null) {
                mPlayerAnchorView = createPlayerAnchorView();
            } else {
                safeRemoveView(mPlayerAnchorView);
            }
            mMediaPlayerCustomView.addView(mPlayerAnchorView);
            mPlayerAnchorView.setFocusable(true);
            mPlayerAnchorView.setFocusableInTouchMode(true);
            mPlayerAnchorView.requestFocus();
            // With add true, the current fullscreen or regular mode is reapplied before the
            // overlay is attached.
            if (add) {
                setPlayerView();
            }
            Log.v(TAG, "__initializePlayerViews: setControlWidgetsView called");
            setControlWidgetsView();


            // Only BaseMediaPlayerControlWidgets get touch handling and show(). A plain overlay
            // view is only attached. AOD removes touch handling, while VOD and TV reopen the
            // widgets on touch.
            if (mControlWidgets != null) {
                if (mPlayerType == MediaPlayerType.AOD.getMediaPlayerType()) {
                Log.v(TAG, "1. setTouch listener with null");
                    mPlayerAnchorView.setOnTouchListener(null);
                    //Show Control widgets again if it is still not visible
                    Log.v(TAG, "2. showMediaControlWidget called  for AOD");
                    mControlWidgets.show();
                } else if ((mPlayerType == MediaPlayerType.VOD
                        .getMediaPlayerType() || mPlayerType == MediaPlayerType.TV
                        .getMediaPlayerType())) {
                    Log.v(TAG, "2. setTouch listener");
                    mPlayerAnchorView.setOnTouchListener(touchListener);
                    //Show Control widgets again if it is still not visible
                    Log.v(TAG, "2. showMediaControlWidget called with 0 for VOD");
                    mControlWidgets.show(0);
                }
            }
        }
    }

    /**
     * Compares the current thread with the Handler's looper thread, which is the main thread. It
     * needs mHandler, so it works only after createPlayer.
     */
    private boolean isOnUiThread() {
        boolean ret = false;
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Sets the parent view and rebuilds the player views inside it.
     * 
     * @param parentView
     *            View used for adding the media player view to the layout
     */
    protected void setAnchorView(final View parentView) {
        // A null parent is ignored and the previous one stays in use.
        if(parentView != null){
        this.mParentView = parentView;
        Log.v(TAG, "addToParentView() called");
        initializePlayerViews(true);
        }
    }

    /**
     * The method for setting MediaPlayerView rectangle in the layout
     * 
     * @param mediaviewrect
     *            rectangle for actual media player view
     */
        
    private void postViewPortUpdate(final Rect mediaviewrect) {
        // AOD views are treated as hidden, so a resize never makes them visible. The rectangle is
        // copied by a task posted to the main thread, so the caller's Rect is read only when that
        // task runs. Until then the old viewport stays in effect. The lock covers only the
        // posting.
        if (mPlayerType != MediaPlayerType.AOD.getMediaPlayerType()) {
            isPlayerHidden = false;
        } else {
            isPlayerHidden = true;
        }
        synchronized (sMediaPlayerLock) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerController.this.mMediaPlayerViewPort.bottom = mediaviewrect.bottom;
                    MediaPlayerController.this.mMediaPlayerViewPort.top = mediaviewrect.top;
                    MediaPlayerController.this.mMediaPlayerViewPort.left = mediaviewrect.left;
                    MediaPlayerController.this.mMediaPlayerViewPort.right = mediaviewrect.right;
                    if (mMediaPlayer != null
                            && mMediaPlayer.isFullScreen()) {
                      }
                    // The field itself is passed, so the 0x0 to 1x1 change in
                    // __updateMediaPlayerViewGroup is written back into mMediaPlayerViewPort.
                    updateMediaPlayerViewGroup(mMediaPlayerViewPort);
                }
            });
        }
    }

    /**
     * FrameLayout that fills its parent. It is black only for VOD and TV, and only if the player
     * already exists when it is created, as after play() ran before the views were built.
     */
    private View createPlayerAnchorView() {
        FrameLayout layout = new FrameLayout(mContext);
        ViewGroup.LayoutParams frameparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(frameparams);

        if (mMediaPlayer != null) {
            Log.v(TAG, "createPlayerAnchorView: " + mMediaPlayer);
            if (mPlayerType == MediaPlayerType.VOD.getMediaPlayerType()
                    || mPlayerType == MediaPlayerType.TV.getMediaPlayerType()) {
                layout.setBackgroundColor(Color.BLACK);
            }
        }
        return layout;
    }

    private void setPlayerAnchorView(View view) {
        mPlayerAnchorView = view;
    }

    /**
     * Attaches the control widgets to the fullscreen view or the anchor view
     */

    protected void setControlWidgetsView() {
        Log.v(TAG, "SetControlWidgets View called: " + mPlayerAnchorView);
        if (mPlayerAnchorView != null) {
            if (isOnUiThread()) {
                // Received on main UI thread
                __setControlWidgetsView();
            } else {
                // Received on not main UI thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        __setControlWidgetsView();
                    }
                });
            }
        }

    }

    /**
     * Moves the overlay to where the video is shown: the root of fullScreenRootView's hierarchy in
     * fullscreen, otherwise the anchor. Widgets attach themselves through setAnchorView. A plain
     * view is detached from its old parent first, because addView refuses a view that already has
     * one. In fullscreen with no fullscreen root yet, nothing happens.
     */
    private void __setControlWidgetsView() {
        if (isFullScreen()) {
            if (fullScreenRootView != null) {
                Log.d(TAG,
                        "PlayerAnchor View in setControlWidgetsView() going to fullscreen. Fullscreen view width: "
                                + fullScreenRootView.getRootView().getWidth()
                                + " Fullscreen view height: "
                                + fullScreenRootView.getRootView().getHeight());
                if (mControlWidgets != null) {
                    mControlWidgets.setAnchorView((ViewGroup) fullScreenRootView
                            .getRootView());
                    mControlWidgets.setVisibility(View.VISIBLE);
                } else if (mControlViewWidgets != null) {
                    safeRemoveView(mControlViewWidgets);
                    ((ViewGroup) fullScreenRootView.getRootView())
                            .addView(mControlViewWidgets);
                    Log.v(TAG, "Adding custom View Widget");
                    mControlViewWidgets.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mPlayerAnchorView != null){
                if (mControlWidgets != null) {
                    Log.v(TAG, "SetControlWidgets View called: " + mControlWidgets);
                    mControlWidgets.setAnchorView((ViewGroup) mPlayerAnchorView);
                    mControlWidgets.setVisibility(View.VISIBLE);
                } else if (mControlViewWidgets != null) {
                    Log.v(TAG, "SetControlWidgets View called for custom skin: " + mControlViewWidgets);
                    safeRemoveView(mControlViewWidgets);
                    ((ViewGroup) mPlayerAnchorView).addView(mControlViewWidgets);
                    Log.v(TAG , "Adding view" + mControlViewWidgets);
                    Log.v(TAG , "mControlWidgets " + mControlWidgets);
                    mControlViewWidgets.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ignored with no player, while deactivating, when not activated, or for null or empty codes.
     * The code goes unchanged to setAudioStream.
     */
    protected void setSoundTrack(String code) {
        if ((mMediaPlayer != null) && (!bDeactivate) && (bActivated)
                && (code != null && !code.isEmpty())) {
            Log.v(TAG, "SoundTrack code " + code);
            mMediaPlayer.setAudioStream(code);
        }
    }

    protected String getSoundTrack() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSoundTrack();
    }

    protected Map<String, String> getSoundTrackAll() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSoundTrackAll();
    }

    protected void setSubtitle(String code) {
        // Unlike setSoundTrack, null and empty codes are passed on to setTextStream.
        if ((mMediaPlayer != null) && (!bDeactivate) && (bActivated)) {

            Log.v(TAG, "Subtitle code " + code);
            mMediaPlayer.setTextStream(code);

        }
    }

    protected String getSubtitle() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSubtitle();
    }

    protected Map<String, String> getSubtitleAll() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSubtitleAll();
    }

    /**
     * The method for checking play is to be skipped
     * 
     * @return if to skip playing or not
     */
    private boolean skipPlay() {
        // True when less time than SKIP_INTERVAL has passed since startTime, or when the clock
        // went back. Example: startTime 1000 and now 1030 gives 30, under 50, so the play is
        // skipped; now 1060 gives 60, so it goes ahead.
        boolean ret = false;
        long current = DeviceInfo.getDeviceTime();
        int timeDifference = (int) (current - startTime);
        if (timeDifference < 0 || timeDifference < SKIP_INTERVAL) {
            ret = true;
        }
        return ret;
    }

    private void setCurrentMediaItemIndex() {
        // Advances to the next sub-item, or back to -1, the main item, when none is left. Example:
        // with three sub-items the index goes -1, 0, 1, 2 and then back to -1.
        if (hasNextSubItem()) {
            Log.v(TAG, "Incrementing subItemIndex: " + mCurrentMediaSubItemIndex);
            mCurrentMediaSubItemIndex++;
        } else {
            mCurrentMediaSubItemIndex = -1;
        }

    }

    /**
     * Returns the index of the current sub item, -1 when the main item is
     * played
     * 
     * @return int of current media item
     */
    private int getCurrentMediaItemIndex() {
        return mCurrentMediaSubItemIndex;
    }

    /**
     * Returns the current MediaItem playing Incrementing the subItem ID will
     * provide a method for tracking which subitem we are on
     * 
     * @return MediaItem with the play data in the subItem ID
     */
    private MediaItem getCurrentMediaItem() {
        Log.v(TAG, "CurrentItemIndex in MPC is: " + mCurrentMediaSubItemIndex);
        // A negative index selects the main item. Otherwise the index must be within the sub-item
        // list, which setCurrentMediaItemIndex keeps by checking hasNextSubItem first.
        return mMediaItem == null ? null
                : mCurrentMediaSubItemIndex >= 0 ? mMediaItem.getSubItems()
                        .get(mCurrentMediaSubItemIndex) : mMediaItem;
    }

    /**
     * Returns a boolean to know if there is another media sub item
     * 
     * @return if mediaItem has a sub item after the current index
     */
    private boolean hasNextSubItem() {
        // Example: with two sub-items, index -1 or 0 gives true and index 1 gives false. A missing
        // or empty list gives false.
        boolean hasNext = false;
        if (mMediaItem != null && mMediaItem.getSubItems() != null) {
            Log.v(TAG,
                    "TEST getSubMediaItem size "
                            + mMediaItem.getSubItems().size());
            if (mMediaItem.getSubItems().size() == 0) {
                return false;
            }
            if (mCurrentMediaSubItemIndex < (mMediaItem.getSubItems().size() - 1)) {
                hasNext = true;
            }
        }
        Log.v(TAG, "hasNext returning " + hasNext);
        return hasNext;
    }


    /**
     * The method for play the given MediaItem
     * 
     * @param mediaItem
     *            to play
     * @return result
     */
    int play(final MediaItem mediaItem) {
        // Returns 0 when the request is accepted, deferred or ignored, and the negative license
        // result when that check fails.
        int ret = 0;
        
        // The whole request runs under the shared lock, so it does not interleave with stop(),
        // deactivateMediaPlayer(), releasePlayer() or the locked part of onPrepared.
        synchronized ( sMediaPlayerLock ) { 
            // The license check repeats on every call until it first succeeds. A failure returns
            // at once, before any flag or item changes.
            if ( mCheckValidPlayer ) {
                ret = checkPlayerIsValid();
                Log.v ( TAG, "play() checkPlayerIsValid : ret " + ret );
                if ( ret < 0 ) {
                    mCheckValidPlayer = true;
                    return ret;
                }
                
                mCheckValidPlayer = false;
                ret = 0;
            }
        // The first play after creation, or after deactivation released the player, registers the
        // player and moves the flow state through INIT_CMD_START to INIT_CMD_END.
        if (!mIsPlayerInitialized) {
            Log.d(TAG, "play() Initializing MediaPlayer");
            mPlayerControllerState = PLAYER_FLOW_STATE.INIT_CMD_START;
            initializePlayer();
                mIsPlayerInitialized = true;
                mPlayerControllerState = PLAYER_FLOW_STATE.INIT_CMD_END;

        }
        startTime = DeviceInfo.getDeviceTime();
        // Requests are dropped, returning 0, while deactivating or when not activated.
        if ((bDeactivate) || ((!bDeactivate) && (!bActivated))) {
            return ret;
        }
        if (mediaItem == null) {
            Log.d(TAG, "play() MediaItem is null");
            return ret;
        }
        // On the first call both fields take the new URI, so the item counts as unchanged.
        // Example: requests A and then B leave prev=A and uri=B; a second B leaves prev=B and
        // uri=B.
        if (mMediaUriPrev == null) {
            mMediaUriPrev = mediaItem.getMediaUri();
            mMediaUri = mMediaUriPrev;
        } else {
            mMediaUriPrev = mMediaUri;
            mMediaUri = mediaItem.getMediaUri();
        }
        // No current item means a first request or a finished playback, since the final stop info
        // clears mMediaItem. The item is taken without deferral checks.
        if (mMediaItem == null) {
            Log.d(TAG,
                    "play() Either Media Playback is stopped or a fresh play request");

            mMediaItem = mediaItem;
            setCurrentMediaItemIndex();
            mSoundTrack = mMediaItem.getSoundTrack();
            if (mSoundTrack != null && (!mSoundTrack.isEmpty())) {
                Log.v(TAG, "MPC Sound Track " + mSoundTrack);
            }
            mSubtitle = mMediaItem.getSubtitle();
            if (mSubtitle != null && (!mSubtitle.isEmpty())) {
                Log.v(TAG, "MPC Subtitle Track " + mSubtitle);
            }
            // A fresh item after activation has nothing to resume. The offset is dropped, the
            // index chosen just above goes back to -1 so the main item plays, and activation ends.
            if (bActivate) {
                mPlayBackStartOffset = -1;
                mCurrentMediaSubItemIndex = -1;
                bActivate = false;
            }
            bStopOnPrepared = false;
            bStartPlay = false;

            } else {
            // A different URI means a new item, so any saved resume position and sub-item index
            // are discarded.
            if (!mMediaUriPrev.equals(mMediaUri)) {// Passing new MediaItem
                    Log.d(TAG,
                            "MID CHANGED  " + mMediaUri + " " + mMediaUriPrev);
                mPlayBackStartOffset = -1;
                mCurrentMediaSubItemIndex = -1;
            }
            // After activation with a saved position, bActivate stays true so onPrepared seeks
            // there and also keeps the restored sub-item index below. Without a saved position,
            // activation ends here and the item starts normally.
            if (bActivate) {
                Log.d(TAG, "play() in activation sequence");
                // Kept while there is a position to resume, which onPrepared seeks to.
                bActivate = mPlayBackStartOffset >= 0;
                bStopOnPrepared = false;
                bStartPlay = false;
            } else {
                Log.d(TAG, "play() not in activation sequence");
                // A play while a prepare is still running is deferred: the item is stored and
                // started from onPrepared or onError. A repeat of the same URI within
                // SKIP_INTERVAL is dropped instead.
                if (mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_START) {
                    if (mMediaUriPrev.equals(mMediaUri)) {
                            if (skipPlay() == true) {
                                Log.d(TAG,
                                        "Skip play. Too soon for a play with the same MID");
                    return ret;
                            }
                    }
                    Log.d(TAG, "MediaItem not yet prepared");
                    bStartPlay = true;
                    bStopOnPrepared = false;
                    mMediaItemToStart = mediaItem;
                    return ret;
                }
            }
            // Outside activation, the index advances from where it stands. Example: the same URI
            // replayed at index 0 of three sub-items moves on to sub-item 1, while a new URI,
            // reset to -1 above, starts at sub-item 0.
            mMediaItem = mediaItem;
            if (!bActivate) {
                setCurrentMediaItemIndex();
            }
            mSoundTrack = mMediaItem.getSoundTrack();
            if (mSoundTrack != null && (!mSoundTrack.isEmpty())) {
                Log.v(TAG, "MPC Sound Track " + mSoundTrack);
            }
            mSubtitle = mMediaItem.getSubtitle();
            if (mSubtitle != null && (!mSubtitle.isEmpty())) {
                Log.v(TAG, "MPC Subtitle " + mSubtitle);
            }
        }
        // Makes the views visible and, if no real display was set yet, reapplies the display mode
        // before the prepare starts.
        show();
        if (!bSetDisplay) {
            setPlayerView();
        }

        play();
            }
        return ret;
    }

    /**
     * Sets the current part's URL as the data source and calls prepare; onPrepared continues from
     * there. It does nothing without an initialized player, a current item or a non-empty URL. It
     * also serves the next sub-item from onInfo. The flow state becomes PREPARE_CMD_START from any
     * state except UNKNOWN and INIT_CMD_START.
     */
    private void play() {
        if ((mMediaPlayer != null) && (mIsPlayerInitialized)) {
            mCurrentMediaSubItem = getCurrentMediaItem();
            if(mCurrentMediaSubItem != null){
            bCanSeekToSend = true;            
            mUri = mCurrentMediaSubItem.getMediaUrl();
            if ((mUri != null) && (!mUri.isEmpty())) {
                    if (mPlayerControllerState == PLAYER_FLOW_STATE.INIT_CMD_END
                            || mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_END
                        || mPlayerControllerState == PLAYER_FLOW_STATE.STARTED
                            || mPlayerControllerState == PLAYER_FLOW_STATE.STOPPED) {
                    mPlayerControllerState = PLAYER_FLOW_STATE.PREPARE_CMD_START;
                }
                mMediaPlayer.setDataSource(mUri);
                mMediaPlayer.prepare();
                } else {
                    Log.d(TAG, "mUri is null");
                }
            }
        }
    }

    /**
     * The method for stop the playing media
     */
    void stop() {
        // A stop before prepare has finished is remembered, so onPrepared stops instead of
        // starting. With no player the listener gets 4010 at once. Otherwise the player is
        // stopped, and bStopPlayback makes the following stop info end playback rather than move
        // to the next sub-item. The player is not stopped while deactivating or when not
        // activated.
        synchronized ( sMediaPlayerLock ) {
            if (mPlayerControllerState == PLAYER_FLOW_STATE.INIT_CMD_START
                    || mPlayerControllerState == PLAYER_FLOW_STATE.INIT_CMD_END
                    || mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_START) {
                bStopOnPrepared = true;
            }
            if (mMediaPlayer == null) {
                if ( mMediaPlayerEventListener != null ) { 
                    mMediaPlayerEventListener.onMPStateUpdate ( 4010 );
        }
            } else if ((!bDeactivate) && (bActivated)) {
                    mMediaPlayer.stop();
                    bStopPlayback = true;
            }
        }
    }

    /**
     * The method for pause the playing media
     * 
     */
    void pause() {
        // Unlike resume, this checks only for a deactivation in progress and not bActivated.
        if (mMediaPlayer != null) {
            if (!bDeactivate) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * The method for resume the paused media
     */
    void resume() {
        if (mMediaPlayer != null) {
            // Restarts the paused player with start(). Ignored while deactivating or when not
            // activated.
            if ((!bDeactivate) && (bActivated)) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * The method for getting current time of ongoing the media
     * 
     * @return elapsed time from start playback of the media in ms
     */
    long getCurrentTime() {
        // Returns 0 when there is no player, as getBufferedTime and getDuration also do.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    /**
     * The method for getting duration of the buffered range of the media
     * 
     * @return return buffered duration in milliseconds
     */
    long getBufferedTime() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getBufferedDuration();
    }

    /**
     * The method for getting duration of the ongoing media
     * 
     * @return return total playback duration of the media
     */
    long getDuration() {
        long duration;
        if (mMediaPlayer == null) {
            duration = 0;
        } else {

            duration = mMediaPlayer.getDuration();
        }
        return duration;
    }

    /**
     * The method for seeking to the given time position
     * 
     * @param msec
     *            time in milliseconds
     */
    void seek(final int msec) {
        // onSeekStart goes to the listener before seekTo. The end is reported through
        // onSeekComplete when the player calls back.
        if ((!bDeactivate) && (bActivated)) {
            if (mMediaPlayer != null) {
                if ( mMediaPlayerEventListener != null ) {
                    mMediaPlayerEventListener.onSeekStart();
                }
                Log.d(TAG, "seek() called inside MediaPlayerController:" + msec);
                mMediaPlayer.seekTo(msec);
            }
        }
    }

    private void releasePlayer() {
        // Release runs under the shared lock, so it does not overlap a play or stop on another
        // thread. The reference is kept here; remove() and __deactivate clear it.
        synchronized (sMediaPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }
    }

    void remove() {
        // Final teardown. It releases the player unless deactivation already did, drops the
        // overlay and touch handling, detaches all views and clears the references. The player's
        // playback listener is set to null.
        Log.v(TAG, "In REMOVE " + bDeactivated + " bActivated " + bActivated);
        if(!bDeactivated){
            releasePlayer();
        }
        if (isOnUiThread()) {
            // Received on main UI thread
            Log.v(TAG, "remove : Received command in main UI thread");
            __updateTouchListener();
        } else {
            // Received on not main UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    __updateTouchListener();
                }
            });
        }

        // safeRemoveView captures each view, so clearing the fields afterwards does not cancel
        // removals it posted to the main thread.
        safeRemoveView(mPlayerAnchorView);
        safeRemoveView(mMediaPlayerCustomView);
        safeRemoveView(mMediaPlayerViewGroup);
        safeRemoveView(fullScreenRootView);
        if(mMediaPlayer != null){
            mMediaPlayer.setMediaPlayBackListener(null);
        }
        mMediaPlayerViewGroup = null;
        mMediaPlayerCustomView = null;
        mPlayerAnchorView = null;
        mMediaPlayer = null;
        fullScreenRootView = null;
    }

    void setVolume(float gain) {
        if ((!bDeactivate) && (bActivated)) {
            // Out-of-range gain becomes full volume, so 1.5 or -0.2 become 1. The same gain is
            // used for both channels.
            if ((gain > 1) || (gain < 0)) {
                gain = 1;
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(gain, gain);
            }
        }
    }

    /**
     * Removes whichever overlay is set and detaches the touch handler from the anchor.
     * touchListener itself is set to null as well.
     */
    private void __updateTouchListener(){
        Log.v(TAG, "mControlWidgets " + mControlWidgets);
        if (mControlWidgets != null) {
            mControlWidgets.removeMediaControlWidget();
            mControlWidgets = null;
        }else if (mControlViewWidgets != null) {
            safeRemoveView(mControlViewWidgets);
            mControlViewWidgets = null;
        }
        if(mPlayerAnchorView != null){
                touchListener = null;
            Log.v(TAG, "3. setTouch listener with null");
            mPlayerAnchorView.setOnTouchListener(null);
        }
    }

    /**
     * The method to know if the media player is paused
     * 
     * @return true if is paused otherwise false
     */
    boolean paused() {
        // With no player it reports paused. Otherwise anything not playing counts as paused,
        // including stopped or preparing.
        boolean ret = true;
        if (mMediaPlayer != null) {
            ret = mMediaPlayer.isPlaying() ? false : true;
        }
        return ret;
    }

    void show() {
        // Cleared at once, so a view rebuild that runs before the posted __show also makes the
        // views visible.
        isPlayerHidden = false;
        if (isOnUiThread()) {
            // Received on main UI thread
            Log.v(TAG, "show : Received command in main UI thread");
            __show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    __show();
                }
            });
        }
    }

    private void __show() {
        Log.v(TAG, "show called");
        if (mMediaPlayerCustomView != null) {
            mMediaPlayerCustomView.setVisibility(View.VISIBLE);
        }
        if (mMediaPlayerViewGroup != null) {
            mMediaPlayerViewGroup.setVisibility(View.VISIBLE);
        }
        if (mPlayerAnchorView != null) {
            mPlayerAnchorView.setVisibility(View.VISIBLE);
        }
    }

    void hide() {
        // Fullscreen is left first, so the video is back in the embedded anchor before it is
        // hidden.
        isPlayerHidden = true;
        if(mMediaPlayer != null && mMediaPlayer.isFullScreen()){
            cancelFullScreen();
        }
        if (isOnUiThread()) {
            // Received on main UI thread
            Log.v(TAG, "hide : Received command in main UI thread");
            __hide();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    __hide();
                }
            });
        }
    }

    /**
     * Hides only the custom view, which holds the anchor. The group and anchor keep their
     * visibility until __show sets all three visible.
     */
    private void __hide() {
        if (mMediaPlayerCustomView != null) {
            mMediaPlayerCustomView.setVisibility(View.GONE);
        }
    }

    protected void cancelFullScreen() {
        // Does nothing while deactivating, when not activated, or before the player and anchor
        // exist. Otherwise it runs __cancelFullScreen on the main thread and then tells the
        // listener the display state changed.
        mCancelFullscreen = true;
        if ( ( (!bDeactivate) && (bActivated) ) ){
            if ((mMediaPlayer != null && mPlayerAnchorView != null)) {
                if (isOnUiThread()) {
                    Log.v(TAG, "Received command in UI thread");
                    __cancelFullScreen();
                    if (mMediaPlayerEventListener != null)
                        mMediaPlayerEventListener.onDisplayStateChange();
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            __cancelFullScreen();
                            if ( mMediaPlayerEventListener != null)
                                mMediaPlayerEventListener
                                        .onDisplayStateChange();
                        }
                    });
                }
            } else {
                Log.d(TAG, "Media Player is not in full screen");
            }
        }
    }
    
    /**
     * Reverses __requestFullScreen. It restores the system UI, empties and detaches the fullscreen
     * root, and hides and removes the overlay from its root. Then it clears the anchor, gives it
     * back to the player as the display, tells the player and reattaches the overlay to the
     * anchor.
     */
    private void __cancelFullScreen(){
        if ( fullScreenRootView != null ) {
        	fullScreenRootView.setSystemUiVisibility ( View.SYSTEM_UI_FLAG_VISIBLE );
            ((ViewGroup)fullScreenRootView).removeAllViews();
            safeRemoveView ( fullScreenRootView );
            fullScreenRootView.setOnTouchListener(null);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fullScreenRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        	}
          //Hide Control widgets again if it is still visible
        	if(mControlWidgets != null){
        	    if(mControlWidgets.getVisibility() == View.VISIBLE) {
                    mControlWidgets.setVisibility(View.INVISIBLE);
                }
                Log.v(TAG, "TEST Removing MCW");
                ((ViewGroup)fullScreenRootView.getRootView()).removeView(mControlWidgets);
        	}else if(mControlViewWidgets != null){
        	    if(mControlViewWidgets.getVisibility() == View.VISIBLE) {
                    mControlViewWidgets.setVisibility(View.INVISIBLE);
                }
                Log.v(TAG, "Removing Custom MCW ");
                ((ViewGroup)fullScreenRootView.getRootView()).removeView(mControlViewWidgets);
        	}
        	fullScreenRootView.getRootView().invalidate();
            fullScreenRootView.getRootView().requestLayout();
        }
        if ((mMediaPlayer != null && mPlayerAnchorView != null)) {
            ((ViewGroup) mPlayerAnchorView).removeAllViews();
            Log.d(TAG, "Canceling full screen mode");
            setDisplay(mPlayerAnchorView);
        }
        mMediaPlayer.cancelFullScreen();
        Log.v(TAG, "__cancelFullScreen: setControlWidgetsView called");
        setControlWidgetsView();
        mCancelFullscreen = false;    
	}

    protected boolean isFullScreen() {
        // Reflects the player's own fullscreen state; false with no player.
        return mMediaPlayer == null ? false : mMediaPlayer.isFullScreen();
    }

    protected void requestFullScreen() {
        Log.v(TAG, " TEST RequestFull screen");
        // The flag stays true if the request is ignored here or no player exists yet, so
        // onPrepared can retry it. __requestFullScreen clears it when it completes.
        mRequestFullscreen = true;
        if ( ( (!bDeactivate) && (bActivated) ) ){
            if ( isOnUiThread() ) {
                Log.v(TAG, "Received command in UI thread");
                __requestFullScreen();
                if ( mMediaPlayerEventListener != null ) {
                    mMediaPlayerEventListener.onDisplayStateChange();
                }
            } else {
                Log.v(TAG, "Post message in UI thread");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        __requestFullScreen();
                        if ( mMediaPlayerEventListener != null ) {
                            mMediaPlayerEventListener.onDisplayStateChange();
                        }
                    }
                });
            }
        }else{
            Log.v(TAG, "TEST Returning from fullscreen");
        }
    }
    
    /**
     * Puts a black, focusable LinearLayout over the activity's content view and hides the status
     * bar, or dims it on API levels from ICE_CREAM_SANDWICH up to JELLY_BEAN. It becomes the
     * display and the touch target, the player is told, and the overlay moves into it. On repeat
     * calls the same root is detached and emptied first, so it is never added twice.
     */
    private void __requestFullScreen(){
        if ( mMediaPlayer != null ) {
            if ( fullScreenRootView == null ) {
                fullScreenRootView = new LinearLayout(mContext);
                fullScreenRootView.setLayoutParams ( new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
            } else {
                safeRemoveView ( fullScreenRootView );
                ( (ViewGroup) fullScreenRootView ).removeAllViews ();
            }
            ( ( ViewGroup ) MediaPlayerV1.self.findViewById( android.R.id.content) ).addView ( fullScreenRootView );
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        		fullScreenRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		fullScreenRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        	}
            fullScreenRootView.setBackgroundColor ( Color.BLACK );
            fullScreenRootView.setFocusable ( true );
            fullScreenRootView.setFocusableInTouchMode ( true );
            fullScreenRootView.requestFocus();
            fullScreenRootView.setVisibility(View.VISIBLE);
            setDisplay(fullScreenRootView);
            Log.v(TAG, "5. setTouch listener");
            fullScreenRootView.setOnTouchListener(touchListener);
            mMediaPlayer.requestFullScreen();
            Log.v(TAG, "__requestFullScreen: setControlWidgetsView called");
            setControlWidgetsView();
            mRequestFullscreen = false;
        }
    }
    protected void setViewPort(Rect rect) {
        // Takes effect later, when the posted update runs on the main thread.
        postViewPortUpdate(rect);
    }

    protected int activateMediaPlayer() {
        // Always returns 0. The next play() resumes at the position saved by __deactivate, with
        // the seek done in onPrepared.
        int ret = 0;
        __activateMediaPlayer();
            if ( mMediaItem == null ) {
            }
        return ret;
    }

    private void __activateMediaPlayer(){
        // bActivate marks the resume phase that play() and onPrepared check. bDeactivated is
        // cleared so remove() releases the next player again.
        bActivate = true;
        bActivated = true;
        bDeactivated = false;
        Log.d(TAG, "__activateMediaPlayer(): sending ACTIVATED");
        if (mMediaPlayerEventListener != null) {
            mMediaPlayerEventListener.onMPStateUpdate ( 4016 );
        }
    }
    protected void deactivateMediaPlayer() {
        // With a player this takes two steps: the player is stopped here, and the stop info later
        // posts __deactivate, which releases it and saves the resume position. Without a player
        // and with a listener, deactivation completes at once with 4017. bSetDisplay is cleared so
        // the display is reapplied after reactivation.
        synchronized ( sMediaPlayerLock ) {
            bDeactivate = true;
            bActivated = false;
            bSetDisplay = false;
            Log.d ( TAG, "Requesting for deactivate" );
            if ( mMediaPlayer != null ) {
                    mMediaPlayer.stop();
            } else if ( mMediaPlayerEventListener != null ) {
                bDeactivate = false;
                mMediaPlayerEventListener.onMPStateUpdate ( 4017 );
            }
        }
    }

    void setMediaPlayerEventListener ( final IMediaPlayerEventListener listener ) {
        mMediaPlayerEventListener = listener;
    }

    /**
     * The method for handling a buffer update and notifying WAITING and
     * CAN_PLAY once per buffering cycle.
     * 
     * @param percent
     *            buffered percentage
     */
    @Override
    public void onBufferingUpdate(MediaPlayerBase mp, int percent) {
        Log.v(TAG, "Buffering update " + percent);
        // Example: 30 sends WAITING and 60 sends nothing. 100 then sends CAN_PLAY and starts a new
        // cycle, so a later 40 sends WAITING again. A second 100 straight after the first sends
        // nothing, and a third sends CAN_PLAY again.
        if ( percent == MAX_BUFFER_RATE ) {
            if ( bMaxBufferSend ) {
                bBufferToSend = false;
            } else {
                bBufferToSend = true;
            }
           // Reaching 100 ends the cycle. Both sent markers are cleared here, before the send
           // check below sets bMaxBufferSend again when CAN_PLAY goes out.
           bMaxBufferSend = false;
            bMinBufferSend = false;
        } else if ( percent >= MIN_BUFFER_RATE ) {
            if ( !bMinBufferSend ) {
                bBufferToSend = true;
            }
        }

        if ( bBufferToSend == true ) {
            if ( percent >= MAX_BUFFER_RATE ) {
                Log.d ( TAG, "Max Buffer rate reached");
                if ( bMaxBufferSend ) {
                    bMaxBufferToSend = false;
                } else {
                    bMaxBufferToSend = true;
                }
            }
            if ( percent >= MIN_BUFFER_RATE && percent < MAX_BUFFER_RATE ) {
                if ( bMinBufferSend ) {
                    bMinBufferToSend = false;
                } else {
                    bMinBufferToSend = true;
                }
                Log.d ( TAG, "Min Buffer Rate reached" );
            }
            // The ToSend flags are cleared only when they are sent, so with no listener a pending
            // event stays set for a later call.
            if ( mMediaPlayerEventListener != null ) {
                if ( bMinBufferToSend ) {
                    mMediaPlayerEventListener
                            .onBufferingUpdate ( MediaPlayerV1Events.WAITING );
                    bMinBufferSend = true;
                    bMinBufferToSend = false;
                }
                if ( bMaxBufferToSend ) {
                    mMediaPlayerEventListener
                            .onBufferingUpdate ( MediaPlayerV1Events.CAN_PLAY );
                    bMaxBufferSend = true;
                    bMaxBufferToSend = false;
                }
            }
        }
    }

    /**
     * The method for handling the prepared callback of the media player.
     */
    @Override
    public void onPrepared ( final MediaPlayerBase mp ) {
        // Takes one follow-up, in this order: resume at the saved offset after activation, replay
        // a play() deferred while preparing, stop if stop() came early, otherwise start. Player
        // calls are posted to the main thread. Afterwards it reports 4005, applies the item's
        // audio and text streams and retries a pending fullscreen request.
        Log.v ( TAG, "onPrepared() " + mRequestFullscreen );
        mPlayerControllerState = PLAYER_FLOW_STATE.PREPARE_CMD_END;
        if ( bActivate ) {
            if ( mPlayBackStartOffset >= 0 ) {

                Log.d ( TAG, "Resume from " + mPlayBackStartOffset );
                mHandler.post ( new Runnable() {
                    @Override
                    public void run() {
                        if ( mMediaPlayer != null ) {
                            mMediaPlayer.seekTo ( (int) mPlayBackStartOffset );
                            mMediaPlayer.start();
                        }
                        // Activation ends only after the seek and start, so play() calls in
                        // between still see bActivate.
                        bActivate = false;
                        bActivated = true;
                    }
                } );
            }
        } else if ( bStartPlay ) {
            synchronized ( sMediaPlayerLock ) { 
                bStartPlay = false;
            }

            // The flow state was set to PREPARE_CMD_END above, so the replayed play() prepares the
            // stored item instead of deferring it again.
            if ( mMediaItemToStart != null ) {
                play ( mMediaItemToStart );
                Log.d ( TAG, "stop() bStartPlay true" );
            }
        } else if ( bStopOnPrepared ) {
            mHandler.post ( new Runnable() {
                @Override
                public void run() {
                    Log.d ( TAG, "Stopping MediaPlayBack" );
                    if ( mMediaPlayer != null ) {
                        mMediaPlayer.stop();
                    }
                    bStopOnPrepared = false;
                }
            } );
        } else {
            mHandler.post ( new Runnable() {
                @Override
                public void run() {
                    Log.d ( TAG, "Starting MediaPlayBack" );
                    if ( mMediaPlayer != null ) {
                        mMediaPlayer.start();
                    }
                }
            } );
        }
        if ( mMediaPlayerEventListener != null ) {
            mMediaPlayerEventListener.onMPStateUpdate ( 4005 );
        }
        if ( mSoundTrack != null && ( !mSoundTrack.isEmpty() ) ) {
            Log.v ( TAG, "MPC setMediaStream " + mSoundTrack );
            if ( mMediaPlayer != null ) {
        mMediaPlayer.setAudioStream ( mSoundTrack );
            }
        }
        Log.v ( TAG, "MPC setMediaStream " + mSubtitle );
        if ( mMediaPlayer != null ) {
            mMediaPlayer.setTextStream ( mSubtitle );
        }
        // mRequestFullscreen is still true only if an earlier request was ignored or did not
        // complete.
        if (mRequestFullscreen && !mMediaPlayer.isFullScreen()){
            Log.v ( TAG, "Regular -> Fullscreen");
            requestFullScreen();
        }
    }

    protected long getSeekRangeInfo() {
        // Seek delay of the item or sub-item now selected; -1 when there is no item.
        MediaItem mediaItem = getCurrentMediaItem();
        return ( mediaItem == null ? -1 : mediaItem.getSeekDelay() );
    }

    /**
     * The method for handling a complete media call backer.
     */
    @Override
    public void onCompletion(MediaPlayerBase mp) {
        // When the last part finishes, the item's URL is removed and 4008 sent. While sub-items
        // remain, only the resume offset is reset, and moving to the next sub-item is left to the
        // stop info handling in onInfo.
        if ((mMediaItem != null) && (!hasNextSubItem())) {
            mMediaItem.removeMediaUrl();
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener.onMPStateUpdate(4008);
            }
        } else {
            mPlayBackStartOffset = -1;
        }
    }

    /**
     * The method for handling event on a seek completed call backer.
     */
    @Override
    public void onSeekComplete(MediaPlayerBase mp) {
        if (mMediaPlayerEventListener != null) {
            mMediaPlayerEventListener.onSeekComplete();
        }
    }

    /**
     * Completes deactivation on the main thread. It releases and drops the player and stores extra
     * from the stop info as the resume position. Example: extra 125000 makes onPrepared seek to
     * 125000 after reactivation. With the player null and mIsPlayerInitialized false, the next
     * play() creates and registers a new player through initializePlayer.
     */
    private void __deactivate(int extra) {
        Log.d(TAG, "MEDIA_INFO_STOPPED : Finishing Deactivation ");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();

        }
        mPlayBackStartOffset = extra;
        // The item's own index is -1 until its sub-items are walked, so it replaces the part
        // played only when it names one.
        if(mMediaItem != null && mMediaItem.getCurrentSubItemIndex() >= 0){
            mCurrentMediaSubItemIndex = mMediaItem.getCurrentSubItemIndex();
        }
        mMediaPlayer = null;
        mIsPlayerInitialized = false;
        bSetDisplay = false;
        bDeactivate = false;
        bDeactivated = true;
        Log.d(TAG, "onInfo(): STOPPED Sending deactivated");
        if (mMediaPlayerEventListener != null) {
            mMediaPlayerEventListener
                    .onMPStateUpdate(4017);
        }
    }

    /**
     * The method for media player handling some information callbacks.
     */
    @Override
    public boolean onInfo(MediaPlayerBase mp, int what, int extra) {
        // Maps player info codes to listener state codes and flow-state steps. Unknown codes are
        // ignored, and the method always returns true.
        switch (what) {
        case 100:
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener
                        .onMPStateUpdate(4015);
            }
            // A prepare still pending counts as done, so later play() calls are no longer
            // deferred.
            if (mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_START) {
                mPlayerControllerState = PLAYER_FLOW_STATE.PREPARE_CMD_END;
            }
            break;
        // playback stopped
        case 20000:
            if (mMediaItem != null) {
                Log.d(TAG, "MEDIA_INFO_STOPPED : Removing MediaUrl");
            }
            // A stop during deactivation completes it on the main thread, passing extra on as the
            // resume position.
            if (bDeactivate) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        __deactivate(extra);
                    }
                });
            } else if ((mMediaItem != null && hasNextSubItem() && !bStopPlayback)) {
                setCurrentMediaItemIndex();
                Log.v(TAG, "MEDIA_INFO_STOPPED :  playing Next SubItem");
                play();
            } else {
                // Otherwise playback is over. The item, sub-item and index are cleared so the next
                // play() is treated as fresh, bStopPlayback is reset, and 4010 is sent.
                Log.v(TAG, "MEDIA_INFO_STOPPED : Sending STOPPED ");
                mMediaItem = null;
                mCurrentMediaSubItem = null;
                mCurrentMediaSubItemIndex = -1;
                bStopPlayback = false;
                if (mMediaPlayerEventListener != null) {
                    mMediaPlayerEventListener
                            .onMPStateUpdate(4010);
                }
            }
            break;
        case 20001:
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener
                        .onMPStateUpdate(4006);
            }
            // Only a prepared player moves to STARTED.
            if (mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_END) {
                mPlayerControllerState = PLAYER_FLOW_STATE.STARTED;
            }
            break;
        case 20002:
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener
                        .onMPStateUpdate(4009);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The method for handling error callbacks of player.
     */
    @Override
    public boolean onError(MediaPlayerBase mp, int what, String errorMsg) {
        // Maps the error for the listener: a timeout becomes D_VIDEO_FROZEN, unsupported media
        // becomes E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED, and anything else D_PLAYER_CRASH.
        // It also ends a pending prepare and drops a pending fullscreen request. Returns false.
        Log.d(TAG, "Error in MediaPlayback");
        mRequestFullscreen = false;
        if (mPlayerControllerState == PLAYER_FLOW_STATE.PREPARE_CMD_START) {
            mPlayerControllerState = PLAYER_FLOW_STATE.PREPARE_CMD_END;
        }
        if (mMediaPlayerEventListener != null) {
            if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                mMediaPlayerEventListener
                        .onMPError(
                                MediaPlayerV1ErrorCodes.D_VIDEO_FROZEN,
                                MediaPlayerV1ErrorCodes
                                        .getDescription(MediaPlayerV1ErrorCodes.D_VIDEO_FROZEN));
            } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                mMediaPlayerEventListener
                        .onMPError(
                                MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED,
                                MediaPlayerV1ErrorCodes
                                        .getDescription(MediaPlayerV1ErrorCodes.E_MEDIA_PLAYER_ADDITIONAL_SOFTWARE_REQUIRED));
            } else {
                mMediaPlayerEventListener
                        .onMPError(
                                MediaPlayerV1ErrorCodes.D_PLAYER_CRASH,
                                MediaPlayerV1ErrorCodes
                                        .getDescription(MediaPlayerV1ErrorCodes.D_PLAYER_CRASH));
            }
        }
        // The flags are cleared first and the flow state has left PREPARE_CMD_START, so the
        // deferred play() prepares the stored item instead of deferring it again.
        if (mMediaItemToStart != null && bStartPlay) {
            bStartPlay = false;
            bStopOnPrepared = false;
            play(mMediaItemToStart);
            Log.d(TAG, "onError() bStartPlay true");
        }
        return false;
    }

    /**
     * The method for handle the updated time position callback.
     * 
     * @param msec
     *            time position in millisecond
     */
    @Override
    public boolean onTimeUpdate(MediaPlayerBase mp, int msec) {
        // Forwards every position. Once per item it sends onCanSeek when the position reaches the
        // item's seek delay; a delay of -1 never triggers it. Example: with a seek delay of 30000,
        // onCanSeek goes out at the first update of 30000 or more.
        if (mMediaPlayerEventListener != null) {
            mMediaPlayerEventListener.onTimeUpdate(msec);
        }
        if (bCanSeekToSend) {
            Log.v(TAG, "Current time is: " + msec);
            Log.v(TAG, "Seek delay is: " + getCurrentMediaItem().getSeekDelay());
            if ((getCurrentMediaItem().getSeekDelay() != -1)
                    && (msec >= getCurrentMediaItem().getSeekDelay())) {
                if (mMediaPlayerEventListener != null) {
                    mMediaPlayerEventListener.onCanSeek();
                }
                bCanSeekToSend = false;
            }
        }
        return true;
    }

    /**
     * The method for handling sound track change
     */
    @Override
    public boolean onSoundTrackChange(MediaPlayerBase mp) {
        // Only passed on to the listener, with no change to controller state.
        if (mMediaPlayerEventListener != null){
            mMediaPlayerEventListener.onSoundTrackChange();
        }
        return true;
    }

    /**
     * The method for handling subtitle change
     */
    @Override
    public boolean onSubtitleChange(MediaPlayerBase mp) {
        // Only passed on to the listener, with no change to controller state.
        if (mMediaPlayerEventListener != null){
            mMediaPlayerEventListener.onSubtitleChange();
        }
        return true;
    }

    /**
     * Detaches the views without releasing the player, unlike remove(). The custom view, group and
     * anchor are cleared, so the next createPlayer or setAnchorView builds new ones. The overlay
     * objects are kept for reattachment.
     */
    void removeFromParentView() {

        if (mPlayerAnchorView != null) {
            Log.v(TAG, "7. setTouch listener with null");
            mPlayerAnchorView.setOnTouchListener(null);
        }

        safeRemoveView(mPlayerAnchorView);
        safeRemoveView(mMediaPlayerCustomView);
        safeRemoveView(mMediaPlayerViewGroup);
        
        if (mControlWidgets != null){
            safeRemoveView(mControlWidgets);
        }else if(mControlViewWidgets != null){
            safeRemoveView(mControlViewWidgets);
        }

        mMediaPlayerViewGroup = null;
        mMediaPlayerCustomView = null;
        mPlayerAnchorView = null;
        
    }

    /**
     * Detaches a view from its parent, at once on the main thread or else through a posted task.
     * Null and parentless views are left alone. Off the main thread, the view may still be
     * attached when this returns.
     */
    private void safeRemoveView(final View childview) {
        if ( childview != null) {
            if (isOnUiThread()) {
                // Received on main UI thread
                if (childview.getParent() != null) {
                    ((ViewGroup) childview.getParent()).removeView(childview);
                }
            } else {
                // Received on non main UI thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (childview.getParent() != null) {
                            ((ViewGroup) childview.getParent())
                                    .removeView(childview);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the resize on the main thread, at once or through a posted task.
     */
    private void updateMediaPlayerViewGroup(Rect viewport) {
        Log.v(TAG, "updateMediaPlayerViewGroup() called");

        if (isOnUiThread()) {
            // Received on main UI thread
            Log.d(TAG,
                    "updateMediaPlayerViewGroup : Received command in main UI thread");
            __updateMediaPlayerViewGroup(viewport);
        } else {
            // Received on not main UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    __updateMediaPlayerViewGroup(viewport);
                }
            });
        }
    }

    /**
     * Resizes the custom view to the viewport as __initializePlayerViews does, including writing
     * the 0x0 to 1x1 change back into viewport. It neither re-adds the view nor calls setDisplay,
     * so bSetDisplay is left as it was.
     */
    private void __updateMediaPlayerViewGroup(Rect viewport) {
        int left = viewport.left;
        int top = viewport.top;
        int right = viewport.right;
        int bottom = viewport.bottom;

        if (right == 0 && bottom == 0){
            right = 1;
            bottom = 1;
            viewport.right = 1;
            viewport.bottom = 1;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                right, bottom);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        Log.v(TAG, "leftMargin: " + left + " topMargin: " + top);

        if (mMediaPlayerCustomView == null) {
            mMediaPlayerCustomView = new MediaPlayerCustomView(mContext);
            if (mMediaPlayerCustomView == null) {
                Log.e(TAG, "Memory Alloc failure");
            }
        }
        mMediaPlayerCustomView.setLayoutParams(layoutParams);

        // Only makes the view visible; a hidden player's view keeps its current visibility.
        if (!isPlayerHidden) {
            Log.v(TAG, "CustomView Visible ");
            mMediaPlayerCustomView.setVisibility(View.VISIBLE);
        }
    }

}
