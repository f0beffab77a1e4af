/*
 * Builds an on-screen media control bar in code and keeps it in step with a weakly held
 * MediaPlayerV1. The bar has play/pause, stop, previous/next, fullscreen, subtitle, audio and exit
 * buttons, plus time labels and a seek bar. Player events arrive as local broadcasts; the receiver
 * caches duration, progress, playlist position and track metadata, then calls show to refresh
 * every control. show(int) also requests the SystemV1 service once through InFlight, and the
 * completion callback registers a second receiver that swaps the controls for an announcement
 * overlay while the PA state is 1. Taps and key presses call player methods and re-show the bar, a
 * delayed FADE_OUT message hides it, and removeMediaControlWidget unsubscribes, unregisters and
 * drops every reference. Most view changes are posted to a main-looper handler, so callers on
 * other threads can drive the bar.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.MediaMetaData;
import aero.panasonic.inflight.services.utils.SystemV1Events;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements IInFlightCallback so that InFlight can hand back the SystemV1 service requested in
 * initSystemEvents, through InFlightInitServiceComplete.
 */
class MediaControlWidgets extends BaseMediaPlayerControlWidgets implements
        IInFlightCallback {

    private final static String TAG = MediaControlWidgets.class
            .getSimpleName();
    /**
     * Loads the named bitmap assets onto buttons. Each constructor creates one, and every icon
     * change in this class goes through it.
     */
    private ImageFactory mImageFactory;

    /**
     * Bound to the main looper, so each runnable posted here runs on the UI thread in the order it
     * was posted. The constructor posts the view build first, so later posts such as addAnchorView
     * or the update* runnables find mRoot already set.
     */
    private Handler mUpdateWidgetHandler;
    private View mRoot;
    /**
     * Held weakly so the controls don't keep the player alive. Each use checks both the reference
     * and get() for null, and removeMediaControlWidget clears and nulls it.
     */
    WeakReference<MediaPlayerV1> mPlayer;
    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private TextView mSeparator;
    /**
     * Used as the seek bar maximum and formatted as milliseconds by stringForTime. It is refreshed
     * only on DURATION_CHANGE, and setProgress does nothing while it is 0.
     */
    private long mDuration;
    private ViewGroup mAnchor;
    /**
     * True between show and hide. disableUnsupportedButtons runs only on the first show after the
     * bar was hidden.
     */
    private boolean mShowing;
    /**
     * Set while a finger is on the seek bar, so setProgress ignores TIME_UPDATE values that would
     * pull the thumb away from the drag.
     */
    private boolean mDragging;
    /**
     * Fade delay in ms that show(int) applies when it is passed a timeout of 0.
     */
    private static int sDefaultTimeout = 3000;
    /**
     * FADE_OUT is the what-code that MessageHandler turns into hide().
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * When false, the seek bar is never revealed. enableControls and updateSeekBar both check this
     * flag, and disableUnsupportedButtons hides the bar.
     */
    private boolean mUseFastForward = true;
    private boolean mFromXml;
    private boolean mListenersSet;
    /**
     * Created in initControllerView and attached by setPrevNextListeners. setEnabled enables
     * previous/next only once these listeners exist.
     */
    private View.OnClickListener mNextListener, mPrevListener;
    /**
     * Buffer and formatter shared by stringForTime. Both are created in initControllerView, so
     * time labels can only be formatted after the view has been built.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private ImageButton mPauseButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ImageButton mStopButton;
    private ImageButton mFullscreenButton;
    private ImageButton mSubtitleButton;
    private ImageButton mSoundtrackButton;
    private RelativeLayout mLayout;
    /**
     * Announcement overlay that updatePAText attaches to the anchor. While it is visible, the
     * fullscreen button does not toggle.
     */
    private TextView mPATextView;
    // InFlight interface reference.
    private InFlight mInFlight = null;
    /**
     * Set as soon as the SystemV1 request is sent, so initSystemEvents issues it only once until
     * removeMediaControlWidget resets it.
     */
    private boolean mSystemEventSubscribe = false;
    /**
     * Static, so the SystemV1 handle is shared by all instances. While it is non-null,
     * initSystemEvents won't request the service again.
     */
    private static SystemV1 mSystemV1;
    /**
     * Uses the default Handler constructor, so it is bound to the looper of the thread that
     * constructs this widget. It carries the delayed FADE_OUT messages.
     */
    private Handler mHandler = new MessageHandler(this);
    /**
     * Capability flags read by disableUnsupportedButtons. Of these, only canGoFullScreen changes:
     * show() clears it and show(int) sets it.
     */
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;
    private boolean canGoFullScreen = true;
    private int mHeight, mWidth;
    /**
     * True between the SEEKING and SEEKED events. During that window setProgress keeps the bar's
     * own position rather than the reported time.
     */
    private boolean mIsSeeking;
    private Rect mRect;
    private float mScale;
    private BroadcastReceiver mLocalBroadcastReceiver = null;
    private BroadcastReceiver mSystemEventReceiver = null;
    private Context mContext;
    private MediaMetaData mMediaMetaData;
    private ImageButton mExitButton;
    private Resources mResources;
    private static final String PA_ANNOUNCEMENT = "Inflight Announcement";
    /**
     * Cached from the player on READY and on playlist events, and read by updatePrevNext. With
     * both values at -1, neither end test passes, so previous and next both start greyed.
     */
    private int mPlayListCount = -1;
    private int mCurrentIndex = -1;
    /**
     * Playlist repeat mode from the player. At 0, previous/next grey out at the list ends; any
     * other value keeps both enabled.
     */
    private int mRepeatMode = 0;
    /**
     * Fade delay in ms reused by every listener, so each interaction restarts the same delay. A
     * value of -1 means the bar stays shown until hide is called.
     */
    private int mShowTimeout;
    private boolean repeatMode = false;
    /**
     * Fragment id passed with this callback when the SystemV1 service is requested.
     */
    private static String mFragmentID = "MediaControlWidgets";
    /**
     * Asset names loaded through ImageFactory. The _grey variants mark previous/next as disabled.
     */
    private static final String MEDIA_CONTROL_PLAY_IMAGE = "ic_media_play.png";
    private static final String MEDIA_CONTROL_PAUSE_IMAGE = "ic_media_pause.png";
    private static final String MEDIA_CONTROL_STOP_IMAGE = "ic_media_stop.png";
    private static final String MEDIA_CONTROL_EXIT_IMAGE = "ic_media_exit.png";
    private static final String MEDIA_CONTROL_SUBTITLE_IMAGE = "ic_media_subtitles.png";
    private static final String MEDIA_CONTROL_SOUND_IMAGE = "ic_media_sound_track.png";
    private static final String MEDIA_CONTROL_FULLSCREEN_IMAGE = "ic_media_fullscreen.png";
    private static final String MEDIA_CONTROL_FULLSCREEN_EXIT_IMAGE = "ic_media_fullscreen_exit.png";
    private static final String MEDIA_CONTROL_NEXT_IMAGE = "ic_media_next.png";
    private static final String MEDIA_CONTROL_PREVIOUS_IMAGE = "ic_media_previous.png";
    private static final String MEDIA_CONTROL_NEXT_GREY_IMAGE = "ic_media_next_grey.png";
    private static final String MEDIA_CONTROL_PREVIOUS_GREY_IMAGE = "ic_media_previous_grey.png";
    /**
     * Set by doExit when it stops a playing item. The next STOP event then hides the player
     * instead of refreshing the controls, and clears the flag.
     */
    private boolean isHide;
    /**
     * Set by removeMediaControlWidget so that a service callback arriving late is ignored.
     * addAnchorView clears it again.
     */
    private boolean mIsRemoved = false;
    /**
     * Static monitor shared by all instances. The zero-length array serves only as an object to
     * lock on in initSystemEvents.
     */
    private static volatile Object sMediaControlWidgetsLock[] = new Object[0];

    /**
     * Holds the widget weakly so that a pending delayed message doesn't keep it alive. Messages
     * are dropped once the widget or its player is gone.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MediaControlWidgets> mView;

        MessageHandler(MediaControlWidgets view) {
            mView = new WeakReference<MediaControlWidgets>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControlWidgets view = mView.get();
            if (view == null || view.mPlayer == null || view.mPlayer.get() == null) {
                return;
            }
            Log.v(TAG, "Message : " + msg.what);

            // FADE_OUT is the delayed message queued by show(int). The other what-codes fall
            // through with no action.
            switch (msg.what) {
                case FADE_OUT:
                    Log.v(TAG, "Hide the view");
                    view.hide();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Each click listener performs its action and then calls show(mShowTimeout). That call
     * re-queues FADE_OUT, so the bar stays up for another full timeout after each tap.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v(TAG, "Pause listener called: " + mShowTimeout);
            doPauseResume();
            show(mShowTimeout);
        }
    };
    private View.OnClickListener mStopListener = new View.OnClickListener() {
        public void onClick(View v) {
            doStop();
            show(mShowTimeout);
        }
    };
    private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            // While the announcement overlay is visible, a tap here only re-shows the bar.
            if (mPATextView.getVisibility() != View.VISIBLE) {
                doToggleFullscreen();
            }
            show(mShowTimeout);
        }
    };
    private View.OnClickListener mSubtitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing until a LOADED_META_DATA event has stored metadata. The dialog itself
            // is built on the main looper.
            if (mMediaMetaData != null) {
                mUpdateWidgetHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSubtitleDialog();
                    }
                });
            }
        }
    };
    private View.OnClickListener mSoundtrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same gating as the subtitle listener; the audio dialog opens only after metadata has
            // arrived.
            if (mMediaMetaData != null) {
                mUpdateWidgetHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSoundtrackDialog();
                    }
                });
            }
        }
    };
    private View.OnClickListener mExitListener = new View.OnClickListener() {
        public void onClick(View v) {
            doExit();
        }
    };
    /**
     * Drag handling for the seek bar. Seeking happens once, on release, rather than on every
     * progress change.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // Removing the pending FADE_OUT keeps the bar from hiding mid-drag.
            // onStopTrackingTouch queues it again through show.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
        }

        public void onProgressChanged(SeekBar bar, int progress,
                boolean fromuser) {

        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer == null || mPlayer.get() == null) {
                return;
            }
            // The bar's max is mDuration, so its progress is already in player time and is passed
            // straight to seek. For example, releasing at 90000 of 180000 seeks to 90000 and sets
            // the label to "01:30".
            int newposition = bar.getProgress();
            try {
                mPlayer.get().seek(newposition);
            } catch (Exception e) {
                Log.exception(e);
            }
            // The label is updated right away instead of waiting for the next TIME_UPDATE.
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(newposition));

            show(mShowTimeout);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Constructor used for XML inflation. The view tree is built later on the main looper, so
     * mRoot is still null when the constructor returns.
     */
    MediaControlWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = null;
        mContext = context;
        mUseFastForward = true;
        mFromXml = true;
        mImageFactory = new ImageFactory(context);
        mUpdateWidgetHandler = new Handler(Looper.getMainLooper());
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                mRoot = makeControllerView();
            }
        });
    }

    /**
     * Programmatic constructor. useFastForward decides whether the seek bar may ever be shown.
     */
    MediaControlWidgets(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        mUseFastForward = useFastForward;
        mImageFactory = new ImageFactory(context);
        mUpdateWidgetHandler = new Handler(Looper.getMainLooper());
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                mRoot = makeControllerView();
            }
        });
        Log.v(TAG, TAG);
    }

    /**
     * The constructor called here posts the build too, so this second posted build runs only when
     * that one has not set the root.
     */
    MediaControlWidgets(Context context) {
        this(context, true);
        // A second Handler on the same main looper shares that looper's single queue, so posts
        // made through the replacement still run after the first build.
        mImageFactory = new ImageFactory(context);
        mUpdateWidgetHandler = new Handler(Looper.getMainLooper());
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mRoot == null)
                    mRoot = makeControllerView();
            }
        });
        Log.v(TAG, TAG);
    }

    /**
     * Varargs helper around Arrays.asList; the returned list is fixed-size and backed by the
     * argument array.
     */
    static <T> List<T> List(T... elems) {
        return Arrays.asList(elems);
    }

    /**
     * Requests the SystemV1 service at most once per subscription cycle. It skips the request once
     * subscribed, when a static handle already exists, or when no player is set. It runs under the
     * static lock so two instances showing at the same time don't both send a request, and
     * InFlight is created lazily and then reused.
     */
    private void initSystemEvents() {
        synchronized (sMediaControlWidgetsLock) {
            if(mInFlight == null)
                mInFlight = new InFlight();
            if (!mSystemEventSubscribe
                    && (MediaControlWidgets.mSystemV1 == null)
                    && (mPlayer != null && mPlayer.get() != null)) {
                // The reply arrives asynchronously in InFlightInitServiceComplete. The flag is set
                // at once so repeated show calls in the meantime don't send duplicate requests.
                mInFlight.initService(MediaPlayerV1.self, "SystemV1",
                        mFragmentID, this);
                mSystemEventSubscribe = true;
            }
        }
    }

    /**
     * A view that isn't a ViewGroup does not replace mAnchor, which keeps its previous value, but
     * addAnchorView is still posted and detaches mRoot from its current parent.
     */
    public void setAnchorView(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                mAnchor = (ViewGroup) view;
            }
            // Posted so that it runs after the constructor's posted build has set mRoot.
            mUpdateWidgetHandler.post(new Runnable() {

                @Override
                public void run() {
                    addAnchorView();
                }
            });
        }
    }

    private void addAnchorView() {
        // The root fills the anchor; the BOTTOM gravity takes effect when the anchor is a
        // FrameLayout.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.BOTTOM;
        if (mRoot != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // Detaching first lets repeated setAnchorView calls move the bar between anchors.
            if (mRoot.getParent() != null)
                ((ViewGroup) mRoot.getParent()).removeView(mRoot);
            if (mAnchor != null)
                mAnchor.addView(mRoot, frameParams);
        }
        // Reset so that a service callback arriving after the bar is re-anchored is accepted
        // again.
        mIsRemoved = false;

    }

    /**
     * Returns -1 while mResources is null. Otherwise it returns getIdentifier's result, which is 0
     * when the name does not exist in the app package.
     */
    int getResourceIdByName(String attributeType, String resname) {
        int id = -1;
        if (mResources != null) {
            Log.d(TAG, "mContext.getPackageName() " + mContext.getPackageName());
            id = mResources.getIdentifier(resname, attributeType,
                    mContext.getPackageName());
        }

        return id;
    }

    /**
     * Order matters here: the buttons must exist before initControllerView wires their listeners
     * and before the bitmaps are loaded. The focus calls apply to this widget, not to mRoot.
     */
    protected View makeControllerView() {
        mRoot = createMediaControlView();
        Log.v(TAG, "In makeControllerView");
        initControllerView(mRoot);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Previous/next get no icon here; updatePrevNext chooses their normal or grey image from
        // the playlist position.
        loadImageButtonBitmaps();
        return mRoot;
    }

    private void loadImageButtonBitmaps() {
        mImageFactory.loadBitmap(MEDIA_CONTROL_PLAY_IMAGE, mPauseButton);
        mImageFactory.loadBitmap(MEDIA_CONTROL_FULLSCREEN_IMAGE, mFullscreenButton);
        mImageFactory.loadBitmap(MEDIA_CONTROL_STOP_IMAGE, mStopButton);
        mImageFactory.loadBitmap(MEDIA_CONTROL_EXIT_IMAGE, mExitButton);
        mImageFactory.loadBitmap(MEDIA_CONTROL_SUBTITLE_IMAGE, mSubtitleButton);
        mImageFactory.loadBitmap(MEDIA_CONTROL_SOUND_IMAGE, mSoundtrackButton);
    }

    /**
     * Each row spans the column's full width and wraps its content height.
     */
    private void addChildToRoot(LinearLayout root, LinearLayout layout) {
        root.addView(layout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * Returns the existing root, so the tree is built only once, and returns null when there is no
     * context. The result is a RelativeLayout with the exit button at top right and a
     * bottom-aligned vertical column holding the button row and the time/seek table.
     */
    private View createMediaControlView() {

        if (mRoot != null)
            return mRoot;
        if (mContext == null) {
            return null;
        }
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mExitButton = new ImageButton(mContext);
        // Resource 0 clears the default button background, so only the loaded bitmap shows.
        mExitButton.setBackgroundResource(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mExitButton.setLayoutParams(lp);
        mLayout.addView(mExitButton);

        // Not added to mLayout. updatePAText attaches it to the anchor, and the centred
        // FrameLayout params take effect when the anchor is a FrameLayout.
        mPATextView = new TextView(mContext);
        FrameLayout.LayoutParams lpcenter = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpcenter.gravity = Gravity.CENTER;
        mPATextView.setText(PA_ANNOUNCEMENT);
        mPATextView.setBackgroundColor(Color.WHITE);
        mPATextView.setTextColor(Color.BLACK);
        mPATextView.setVisibility(View.GONE);
        mPATextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mPATextView.setLayoutParams(lpcenter);

        LinearLayout mediaControlLayout = new LinearLayout(mContext);
        mediaControlLayout.setOrientation(LinearLayout.VERTICAL);
        mediaControlLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        LinearLayout row1 = new LinearLayout(mContext);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setGravity(Gravity.CENTER_HORIZONTAL);
        row1.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Buttons are added left to right in this order: previous, play/pause, next, stop,
        // fullscreen, subtitle, audio.
        mPrevButton = new ImageButton(mContext);
        mPrevButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPrevButton.setBackgroundResource(0);
        row1.addView(mPrevButton);

        mPauseButton = new ImageButton(mContext);
        mPauseButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPauseButton.setBackgroundResource(0);
        row1.addView(mPauseButton);

        mNextButton = new ImageButton(mContext);
        mNextButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mNextButton.setBackgroundResource(0);
        row1.addView(mNextButton);

        mStopButton = new ImageButton(mContext);
        mStopButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mStopButton.setBackgroundResource(0);
        row1.addView(mStopButton);

        mFullscreenButton = new ImageButton(mContext);
        mFullscreenButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFullscreenButton.setBackgroundResource(0);
        row1.addView(mFullscreenButton);

        mSubtitleButton = new ImageButton(mContext);
        mSubtitleButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSubtitleButton.setBackgroundResource(0);
        row1.addView(mSubtitleButton);

        mSoundtrackButton = new ImageButton(mContext);
        mSoundtrackButton.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSoundtrackButton.setBackgroundResource(0);
        row1.addView(mSoundtrackButton);

        addChildToRoot(mediaControlLayout, row1);

        TableLayout row2 = new TableLayout(mContext);
        // Column 1, which holds the end time, stretches. This pushes the end time to the right
        // edge and leaves the current time on the left.
        row2.setColumnStretchable(1, true);

        TableRow tablerow1 = new TableRow(mContext);

        mCurrentTime = new TextView(mContext);
        mCurrentTime.setPadding(3, 3, 3, 3);
        mCurrentTime.setGravity(Gravity.BOTTOM);

        mEndTime = new TextView(mContext);
        mEndTime.setPadding(3, 3, 3, 3);
        mEndTime.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        // TableRow.LayoutParams(int) places each label in the given column.
        tablerow1.addView(mCurrentTime, new TableRow.LayoutParams(0));
        tablerow1.addView(mEndTime, new TableRow.LayoutParams(1));

        TableRow tablerow2 = new TableRow(mContext);

        // Starts at 0 with no useful max. DURATION_CHANGE sets the max, and span 2 makes the bar
        // run under both labels.
        mProgress = new SeekBar(mContext);
        mProgress.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgress.setProgress(0);
        TableRow.LayoutParams trp = new TableRow.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        trp.span = 2;
        tablerow2.addView(mProgress, trp);

        row2.addView(tablerow1, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row2.addView(tablerow2, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addChildToRoot(mediaControlLayout, row2);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayout.addView(mediaControlLayout, rlp);

        mRoot = mLayout;
        return mRoot;
    }

    /**
     * Wires listeners onto the built buttons and creates the time formatter, the previous/next
     * listeners and both broadcast receivers. Only the player-event receiver is registered here;
     * the system-event receiver is registered in InFlightInitServiceComplete once the service
     * exists.
     */
    private void initControllerView(View v) {

        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }
        if (mSubtitleButton != null) {
            mSubtitleButton.requestFocus();
            mSubtitleButton.setOnClickListener(mSubtitleListener);
        }
        if (mSoundtrackButton != null) {
            mSoundtrackButton.requestFocus();
            mSoundtrackButton.setOnClickListener(mSoundtrackListener);
        }
        if (mStopButton != null) {
            mStopButton.requestFocus();
            mStopButton.setOnClickListener(mStopListener);
        }
        if (mExitButton != null) {
            mExitButton.requestFocus();
            mExitButton.setOnClickListener(mExitListener);
        }

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Hidden until updateSeekBar reveals it during a show.
            mProgress.setVisibility(View.GONE);
        }

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Refreshes the controls after advancing. A failure in either call is caught and only
        // logged.
        mNextListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (mPlayer != null && mPlayer.get() != null) {
                        mPlayer.get().playlistPlayNext();
                        updateControls();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Play exception");
                }
            }
        };

        // If playlistPlayPrevious throws, the error is logged and updateControls still runs. The
        // listener returns early only if logging itself throws.
        mPrevListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (mPlayer != null && mPlayer.get() != null) {
                        mPlayer.get().playlistPlayPrevious();
                    }
                } catch (Exception ex1) {
                    try {
                        Log.exception(ex1);
                    } catch (Exception ex2) {
                        Log.e(TAG, "Play exception");
                        return;
                    }
                }
                try {
                    updateControls();
                } catch (Exception ex) {
                    Log.e(TAG, "Play exception");
                }
            }
        };
        setPrevNextListeners();
        // Handles player events keyed by the "eventName" extra, with any payload in the "data"
        // bundle. Most branches update cached state and then call show(mShowTimeout) so the icons
        // refresh.
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            private long mSeekRange;

            @Override
            public void onReceive(Context context, Intent intent) {
                String eventName = intent.getStringExtra("eventName");

                // PAUSE and PLAYING re-show the bar so the play/pause icon matches the player.
                if (eventName.equals(MediaPlayerV1Events.PAUSE.toString())
                        || eventName.equals(MediaPlayerV1Events.PLAYING.toString())) {
                    show(mShowTimeout);

                } else if(eventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
                    // The max follows the duration; for example, 180000 gives a bar from 0 to
                    // 180000. When the player is gone, the previous mDuration is reused.
                    if (mPlayer != null && mPlayer.get() != null)
                        mDuration = mPlayer.get().getDuration();
                    mProgress.setMax((int) mDuration);

                } else if (eventName.equals(MediaPlayerV1Events.TIME_UPDATE
                        .toString())) {
                    Bundle data = intent.getBundleExtra("data");
                    long currenttime = data.getLong("currentTime", 0);
                    // The long is narrowed to int before it reaches setProgress.
                    setProgress((int) currenttime);

                } else if (eventName.equals(MediaPlayerV1Events.SEEK_RANGE_CHANGE
                        .toString())) {
                    Bundle data = intent.getBundleExtra("data");
                    mSeekRange = data.getLong("seek_range_info", 0);
                    // A range of 0 enables seeking, and -1 or any positive range disables the bar.
                    // Other negative values leave it as it was.
                    if (mSeekRange == 0) {
                        mProgress.setEnabled(true);
                    } else if (mSeekRange == -1) {
                        mProgress.setEnabled(false);
                    } else if (mSeekRange > 0) {
                        mProgress.setEnabled(false);
                    }
                } else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK
                        .toString())) {
                    mProgress.setEnabled(true);
                } else if (eventName.equals(MediaPlayerV1Events.READY
                        .toString())) {

                    // READY resets the bar to 0 with a max of 0 until the next DURATION_CHANGE. It
                    // also caches the playlist size and index for updatePrevNext.
                    if (mPlayer != null && mPlayer.get() != null) {

                        if (mPlayer.get().playlistGetInfo() != null) {
                            mPlayListCount = mPlayer.get().playlistGetInfo()
                                    .size();
                            mCurrentIndex = mPlayer.get()
                                    .playlistGetCurrentItemIndex();
                            setProgress(0);
                            mProgress.setMax(0);
                            show(mShowTimeout);
                        }
                    }
                } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE
                        .toString())) {

                    // Keeps the cached count and index current so previous/next enable correctly.
                    // The same steps repeat for PLAYLIST_INDEX_CHANGE.
                    if (mPlayer != null && mPlayer.get() != null) {

                        if (mPlayer.get().playlistGetInfo() != null) {
                            mPlayListCount = mPlayer.get().playlistGetInfo()
                                    .size();
                            mCurrentIndex = mPlayer.get()
                                    .playlistGetCurrentItemIndex();
                            show(mShowTimeout);
                        }
                    }

                } else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE
                        .toString())) {
                    if (mPlayer != null && mPlayer.get() != null) {

                        if (mPlayer.get().playlistGetInfo() != null) {
                            mPlayListCount = mPlayer.get().playlistGetInfo()
                                    .size();
                            mCurrentIndex = mPlayer.get()
                                    .playlistGetCurrentItemIndex();
                            show(mShowTimeout);
                        }
                    }

                } else if (eventName.equals(MediaPlayerV1Events.SEEKING
                        .toString())) {
                    // These two flags bracket a seek so setProgress does not jump the thumb back
                    // to stale times.
                    mIsSeeking = true;
                } else if (eventName.equals(MediaPlayerV1Events.SEEKED
                        .toString())) {
                    mIsSeeking = false;
                } else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY
                        .toString())
                        || eventName.equals(MediaPlayerV1Events.CAN_PLAY_THROUGH
                                .toString())) {

                } else if (eventName
                        .equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE
                                .toString())) {
                    show(mShowTimeout);
                } else if (eventName
                        .equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE
                                .toString())) {

                    if (mPlayer != null && mPlayer.get() != null) {
                        // Caches the repeat mode; a nonzero value enables both previous and next
                        // in updatePrevNext.
                        mRepeatMode = mPlayer.get().playlistGetRepeatMode();
                    }
                    show(mShowTimeout);
                    Log.v(TAG, "RepeatMode " + repeatMode);
                    
                } else if (eventName.equals(MediaPlayerV1Events.STOP.toString())) {
                    // Exit path: doExit set isHide before stopping, so the player is hidden once
                    // the stop lands. Clearing the flag lets later stops refresh the controls
                    // normally.
                    if (isHide) {
                        mUpdateWidgetHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (mPlayer != null && mPlayer.get() != null) {
                                    mPlayer.get().hide();
                                }
                                isHide = false;
                            }
                        });

                    } else {
                        // A normal stop resets the bar to 0 and re-shows the controls with the
                        // play icon.
                        updatePausePlay();
                        setProgress(0);
                        show(mShowTimeout);
                    }
                } else if (eventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString())) {
                    Bundle data = intent.getBundleExtra("data");
                    // Metadata arrives as a parcelable under "internal1" and is kept for the
                    // dialogs. Each track button is shown only if its map is non-null and
                    // non-empty.
                    mMediaMetaData = data.getParcelable("internal1");
                    if (mMediaMetaData != null) {
                        if (mMediaMetaData.getMetaDataSubtitle() != null) {
                            if (mMediaMetaData.getMetaDataSubtitle().isEmpty()) {
                                mSubtitleButton.setEnabled(false);
                                mSubtitleButton.setVisibility(View.GONE);
                            } else {
                                mSubtitleButton.setEnabled(true);
                                mSubtitleButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mSubtitleButton.setEnabled(false);
                            mSubtitleButton.setVisibility(View.GONE);
                        }
                        
                        if (mMediaMetaData.getMetaDataSoundTrack() != null) {
                            if (mMediaMetaData.getMetaDataSoundTrack().isEmpty()) {
                                mSoundtrackButton.setEnabled(false);
                                mSoundtrackButton.setVisibility(View.GONE);
                            } else {
                                mSoundtrackButton.setEnabled(true);
                                mSoundtrackButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mSoundtrackButton.setEnabled(false);
                            mSoundtrackButton.setVisibility(View.GONE);
                        }
                    }
                    
                }

            }
        };
        // Listens for SystemV1 events and acts only on PA. State 1 shows the overlay and hides the
        // controls; any other state removes the overlay, restores the controls and refreshes them.
        mSystemEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String eventName = intent.getStringExtra("eventName");
                Log.d(TAG, "PA_STATE ");
                if (eventName.equals(SystemV1Events
                        .getSystemV1EventName(SystemV1Events.PA))) {
                    Bundle data = intent.getBundleExtra("data");
                    Log.d(TAG, "PA_STATE ");
                    Log.d(TAG, "getState(): " + data.getInt("state"));
                    if (data.getInt("state") == 1) {
                        updatePAText(true);
                        // disableControls runs directly on the receiving thread, while the overlay
                        // changes are posted.
                        disableControls();
                    } else {
                        updatePAText(false);
                        // enableControls does not touch the subtitle and audio buttons, so they
                        // stay hidden until the next LOADED_META_DATA shows them.
                        enableControls();
                        updateControls();
                    }
                }
            }
        };

        // Registered on mContext's manager. The system receiver uses the parent activity's
        // manager, and removeMediaControlWidget unregisters each receiver from the same manager it
        // was registered on.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mLocalBroadcastReceiver, new IntentFilter(
                        "aero.panasonic.inflight.services.mediaplayer.MEDIA_PLAYER_EVENT"));
    }

    /**
     * The first post detaches the overlay from any parent, and the optional second post re-adds it
     * to the anchor. Both go through one queue, so removal always precedes addition and the
     * overlay never ends up with two parents.
     */
    private void updatePAText(final boolean enable) {
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                // The detach runs only when an anchor is set.
                if (mAnchor != null
                        && mPATextView.getParent() != null)
                    ((ViewGroup) mPATextView.getParent())
                            .removeView(mPATextView);
            }
        });
        if (enable) {
            mUpdateWidgetHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mAnchor != null) {
                        mAnchor.addView(mPATextView);
                        mPATextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // The hiding path changes visibility immediately on the calling thread; only the
            // detach is posted.
            mPATextView.setVisibility(View.GONE);
        }
    }

    /**
     * Worked example with repeat mode 0 and 3 items: at index 2, next is greyed and previous
     * enabled; at index 0, previous is greyed and next enabled; at index 1, both are enabled. With
     * any nonzero mode, both are always enabled.
     */
    protected void updatePrevNext() {

        if (mPlayer != null && mPlayer.get() != null && mNextButton != null
                && mPrevButton != null) {
            Log.v(TAG, "Current Index: " + mCurrentIndex);
            Log.v(TAG, "mPlayListCount : " + mPlayListCount);
            Log.v(TAG, "Repeat mode : " + mRepeatMode);
            mUpdateWidgetHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mRepeatMode == 0) {
                        if (mCurrentIndex < (mPlayListCount - 1)) {
                            mImageFactory.loadBitmap(MEDIA_CONTROL_NEXT_IMAGE, mNextButton);
                            mNextButton.setEnabled(true);
                            mNextButton.setClickable(true);
                        } else {
                            mNextButton.setEnabled(false);
                            mNextButton.setClickable(false);
                            mImageFactory.loadBitmap(MEDIA_CONTROL_NEXT_GREY_IMAGE, mNextButton);
                        }
                        if (mCurrentIndex > 0) {
                            mPrevButton.setEnabled(true);
                            mPrevButton.setClickable(true);
                            mImageFactory.loadBitmap(MEDIA_CONTROL_PREVIOUS_IMAGE, mPrevButton);
                        } else {
                            mPrevButton.setEnabled(false);
                            mPrevButton.setClickable(false);
                            mImageFactory.loadBitmap(MEDIA_CONTROL_PREVIOUS_GREY_IMAGE, mPrevButton);
                        }
                    } else {
                        mPrevButton.setEnabled(true);
                        mPrevButton.setClickable(true);
                        mImageFactory.loadBitmap(MEDIA_CONTROL_PREVIOUS_IMAGE, mPrevButton);
                        mImageFactory.loadBitmap(MEDIA_CONTROL_NEXT_IMAGE, mNextButton);
                        mNextButton.setEnabled(true);
                        mNextButton.setClickable(true);
                    }
                }
            });
        }

    }

    /**
     * The no-argument show is sticky: the timeout becomes -1, so no FADE_OUT is queued.
     * canGoFullScreen is cleared, so the first show after a hide hides the fullscreen button.
     * Unlike show(int), it does not request system events.
     */
    public void show() {
        Log.v(TAG, "mShowing: " + mShowing);
        canGoFullScreen = false;
        mShowTimeout = -1;
        Log.v(TAG, "canGoFullScreen: " + canGoFullScreen);
        if (!mShowing) {
            Log.v(TAG, "Calling disableunsupported: " + canGoFullScreen);
            disableUnsupportedButtons();
            mShowing = true;
        }
        updateControls();

        mHandler.sendEmptyMessage(SHOW_PROGRESS);

    }

    /**
     * Only ever disables buttons and never re-enables them. It does nothing without a player, and
     * an IncompatibleClassChangeError from these calls is caught and ignored.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null || mPlayer.get() == null) {
            return;
        }
        try {
            if (mPauseButton != null && !canPause) {
                mPauseButton.setEnabled(false);
            }
            if (mRewButton != null && !canSeekBackward) {
                mRewButton.setEnabled(false);
            }
            if (mFfwdButton != null && !canSeekForward) {
                mFfwdButton.setEnabled(false);
            }
            if (mProgress != null && !mUseFastForward) {
                mProgress.setVisibility(View.GONE);
            }
            if (mFullscreenButton != null && !canGoFullScreen) {
                Log.d(TAG, "Disable fullscreen button");
                mFullscreenButton.setEnabled(false);
                mFullscreenButton.setVisibility(View.GONE);
            }

        } catch (IncompatibleClassChangeError ex) {

        }
    }

    /**
     * Maps the timeout: a positive value is kept, 0 becomes 3000 ms, and a negative value becomes
     * -1, meaning stay shown. For example, show(0) queues FADE_OUT 3000 ms later. It sets
     * canGoFullScreen, so this path never hides the fullscreen button.
     */
    public void show(int timeout) {
        initSystemEvents();
        Log.v(TAG, "Show timeout called");
        canGoFullScreen = true;
        if (timeout > 0) {
            mShowTimeout = timeout;
        } else if (timeout == 0) {
            mShowTimeout = sDefaultTimeout;
        } else if (timeout < 0) {
            mShowTimeout = -1;
        }
        Log.v(TAG, "mShowing: " + mShowing);
        if (!mShowing) {
            disableUnsupportedButtons();
            mShowing = true;

        }
        updateControls();

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Removing any pending FADE_OUT first leaves only one fade queued, so each call pushes the
        // hide back by a full timeout.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (mShowTimeout > 0) {
            mHandler.removeMessages(FADE_OUT, null);
            Log.v(TAG, "post message timeout: " + mShowTimeout);
            mHandler.sendMessageDelayed(msg, mShowTimeout);

        }
    }

    /**
     * Each update returns early when the root or player is missing and posts its view work, so the
     * order of these calls sets the order of the view changes.
     */
    private void updateControls() {
        updatePausePlay();
        updateStop();
        updateFullScreen();
        updateSeekBar();
        updatePrevNext();
        updateExit();
        updateSubtitle();
        updateSoundtrack();
    }

    /**
     * Hides every control except the overlay, and runs on the caller's thread.
     */
    private void disableControls() {
        Log.v(TAG, "TEST Disabling controls");
        if (mPauseButton != null) {
            mPauseButton.setEnabled(false);
            mPauseButton.setVisibility(View.GONE);
        }
        if (mStopButton != null) {
            mStopButton.setEnabled(false);
            mStopButton.setVisibility(View.GONE);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setEnabled(false);
            mFullscreenButton.setVisibility(View.GONE);
        }

        if (mProgress != null) {
            mProgress.setEnabled(false);
            mProgress.setVisibility(View.GONE);
        }
        if (mExitButton != null) {
            mExitButton.setEnabled(false);
            mExitButton.setVisibility(View.GONE);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(false);
            mPrevButton.setVisibility(View.GONE);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(false);
            mNextButton.setVisibility(View.GONE);
        }
        if (mSubtitleButton != null) {
            mSubtitleButton.setEnabled(false);
            mSubtitleButton.setVisibility(View.GONE);
        }
        if (mSoundtrackButton != null) {
            mSoundtrackButton.setEnabled(false);
            mSoundtrackButton.setVisibility(View.GONE);
        }
        
    }

    /**
     * Restores the playback controls. The seek bar comes back only when mUseFastForward is set.
     */
    private void enableControls() {
        Log.v(TAG, "TEST Enabling controls");
        if (mPauseButton != null) {
            mPauseButton.setEnabled(true);
            mPauseButton.setVisibility(View.VISIBLE);
        }
        if (mStopButton != null) {
            mStopButton.setEnabled(true);
            mStopButton.setVisibility(View.VISIBLE);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setEnabled(true);
            mFullscreenButton.setVisibility(View.VISIBLE);
        }

        if (mProgress != null && mUseFastForward) {
            mProgress.setEnabled(true);
            mProgress.setVisibility(View.VISIBLE);
        }
        if (mExitButton != null) {
            mExitButton.setEnabled(true);
            mExitButton.setVisibility(View.VISIBLE);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(true);
            mPrevButton.setVisibility(View.VISIBLE);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(true);
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Detaches the root through a main-looper post and drops any queued SHOW_PROGRESS. mShowing is
     * cleared at once, even though the view is removed slightly later.
     */
    public void hide() {
        try {
            if (mAnchor != null) {
                Log.v(TAG, "Removeing the view");
                mUpdateWidgetHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoot != null && mRoot.getParent() != null) {
                            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
                            Log.v(TAG, "mAnchor " + mAnchor + " mRoot " + mRoot);
                        }
                    }
                });
            }
            mHandler.removeMessages(SHOW_PROGRESS);

        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "already removed");
        }
        mShowing = false;
    }

    /**
     * Teardown order: hide, unsubscribe from SystemV1, unregister both receivers, null the
     * references, then set mIsRemoved so a late service callback is ignored. After this, mPlayer
     * is null, so most methods return early until setMediaPlayer is called again.
     */
    public void removeMediaControlWidget() {
        hide();
        mMediaMetaData = null;

        if (mSystemV1 != null) {
            ArrayList<SystemV1Events> systemEvents = new ArrayList<SystemV1Events>();
            systemEvents.add(SystemV1Events.DECOMPRESSION);
            systemEvents.add(SystemV1Events.PA);
            Log.v(TAG, "Unsubscribing the events");

            mSystemV1.unSubscribe(systemEvents);
            mSystemEventSubscribe = false;
        }
        Log.v(TAG, "Removing MediaControl Widgets ");
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mLocalBroadcastReceiver);
        LocalBroadcastManager
                .getInstance(MediaPlayerV1.getParentActivity())
                .unregisterReceiver(mSystemEventReceiver);
        
        mInFlight = null;
        mLocalBroadcastReceiver = null;
        mSystemEventReceiver = null;
        // Clearing the static handle makes the next instance's initSystemEvents request the
        // service again.
        mSystemV1 = null;
        mAnchor = null;
        if (mPlayer != null) {
            mPlayer.clear();
            mPlayer = null;
        }
        mIsRemoved = true;
    }

    /**
     * The argument is in milliseconds, e.g. 125000 gives "02:05" and 3725000 gives "1:02:05". The
     * shared builder is cleared first because mFormatter appends to it.
     */
    private String stringForTime(int timeMs) {
        // Integer division drops partial seconds, so 1999 ms shows as "00:01". Hours have no upper
        // limit.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter
                .format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the position shown, or 0 when there is no player, a drag is in progress, or the
     * duration is unknown. A negative time is clamped to 0, and during a seek the bar's own
     * progress is kept. The secondary progress is buffered plus position; for example, position
     * 60000 with buffered 15000 gives 75000.
     */
    private long setProgress(int time) {
        Log.v(TAG, "setProgress " + time + "mDragging = " + mDragging
                + "mShowing = " + mShowing + " mSeeking " + mIsSeeking);
        if (mPlayer == null || mPlayer.get() == null || mDragging) {
            return 0;
        }
        long position = 0;

        if (mProgress != null && mDuration > 0) {

            if (!mIsSeeking) {
                position = time >= 0 ? time : 0;
            } else {
                position = mProgress.getProgress();
            }
            final long bufferedposition = mPlayer.get().buffered();
            final long pos = position;
            mUpdateWidgetHandler.post(new Runnable() {

                @Override
                public void run() {

                    mProgress.setProgress((int) pos);
                    Log.v(TAG, "Buffered pos " + (int) bufferedposition);
                    mProgress.setSecondaryProgress((int) (bufferedposition + pos));
                    if (mEndTime != null)
                        mEndTime.setText(stringForTime((int) mDuration));
                    if (mCurrentTime != null) {
                        mCurrentTime.setText(stringForTime((int) pos));
                    }
                }
            });

        }
        return position;
    }

    /**
     * Returning false lets touches fall through to whatever lies beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;

    }

    /**
     * Any trackball motion re-shows the bar but leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(mShowTimeout);
        return false;
    }

    /**
     * Consumes every key. Without a player it does so without acting. uniqueDown is true only on
     * the first ACTION_DOWN of a press, so holding a key or releasing it never repeats the action.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (mPlayer == null || mPlayer.get() == null) {
            return true;
        }
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(mShowTimeout);
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown) {
                try {
                    if (mPlayer != null && mPlayer.get() != null)
                        mPlayer.get().play();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePausePlay();
                show(mShowTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown) {
                try {
                    if (mPlayer != null && mPlayer.get() != null)
                        mPlayer.get().pause();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePausePlay();
                show(mShowTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown) {
                try {
                    if (mPlayer != null && mPlayer.get() != null)
                        mPlayer.get().stop();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                updatePausePlay();
                show(mShowTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys are swallowed with no effect.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the bar instead of reaching the activity.
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key only restarts the fade timer.
        show(mShowTimeout);
        return true;
    }

    /**
     * Builds a single-choice list that uses the map values as labels and the keys as the codes
     * passed to setSubtitle. The entry whose key equals the current code is preselected; a null
     * key matches when there is no current subtitle, and the default is 0. Items appear in map
     * iteration order, and the dialog uses MediaPlayerV1.self as its context.
     */
    private void showSubtitleDialog() {
        AlertDialog.Builder textStreamDialog = new AlertDialog.Builder(MediaPlayerV1.self);
        int size = 0;
        textStreamDialog.setTitle("Subtitles");
        Map<String, String> subtitle = mMediaMetaData.getMetaDataSubtitle();
        if (subtitle != null) {
            size = subtitle.size();
        }
        Log.v(TAG, "size " + size);
        final String[] textArray = new String[size];
        final String[] textNameArray = new String[size];
        int i = 0;
        int checkedItem = 0;
        String currenttextcode = null;
        if (mPlayer != null && mPlayer.get() != null) {
             currenttextcode = mPlayer.get().getSubtitle();
        }
        Log.v(TAG, "Current text code " + currenttextcode);
        
        // Example: for {null→"Off", "en"→"English"} iterated in that order with current code "en",
        // checkedItem ends up as 1, and choosing "Off" passes null to setSubtitle.
        for (Map.Entry<String, String> entry : subtitle.entrySet()) {
            Log.v(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            if (entry.getKey() == null && currenttextcode == null) {
                checkedItem = i;
            } else if (entry.getKey() != null && entry.getKey().equals(currenttextcode)) {
                checkedItem = i;
            }
            textArray[i] = entry.getValue();
            textNameArray[i] = entry.getKey();
            i++;
        }
        
        textStreamDialog.setSingleChoiceItems(textArray, checkedItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPlayer != null && mPlayer.get() != null) {
                            Log.v(TAG, "Selected Multi-Text " + textArray[which]);
                            mPlayer.get().setSubtitle(textNameArray[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        textStreamDialog.show();
    }

    /**
     * Same layout as the subtitle dialog, but with no current sound track the selection is -1, so
     * nothing is preselected. A current code missing from the map leaves the default of 0.
     */
    private void showSoundtrackDialog() {
        AlertDialog.Builder audioStreamDialog = new AlertDialog.Builder(MediaPlayerV1.self);
        int size = 0;
        audioStreamDialog.setTitle("Audio");
        Map<String, String> soundtrack = mMediaMetaData.getMetaDataSoundTrack();
        if (soundtrack != null) {
            size = soundtrack.size();
        }
        Log.v(TAG, "size " + size);
        final String[] textArray = new String[size];
        final String[] textNameArray = new String[size];
        int i = 0;
        int checkedItem = 0;
        String currenttextcode = null;
        if (mPlayer != null && mPlayer.get() != null) {
            currenttextcode = mPlayer.get().getSoundTrack();
        }
        for (Map.Entry<String, String> entry : soundtrack.entrySet()) {
            Log.v(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            // The -1 check runs on each entry, so an empty or null code yields -1 whatever the map
            // holds.
            if (currenttextcode == null || currenttextcode.isEmpty()) {
                checkedItem = -1;
            } else if (currenttextcode.equals(entry.getKey())) {
                checkedItem = i;
            }
            textArray[i] = entry.getValue();
            textNameArray[i] = entry.getKey();
            i++;
        }
        audioStreamDialog.setSingleChoiceItems(textArray, checkedItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPlayer != null && mPlayer.get() != null) {
                            Log.v(TAG, "Selected Multi-Sound " + textArray[which]);
                            mPlayer.get().setSoundTrack(textNameArray[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        audioStreamDialog.show();
    }

    /**
     * Checks before posting and again inside the runnable, because the player may be cleared in
     * between.
     */
    void updatePausePlay() {

        if (mRoot == null || mPauseButton == null || mPlayer == null
                || mPlayer.get() == null)
            return;
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mPlayer == null || mPlayer.get() == null)
                    return;
                // A paused player shows the play icon, since the tap will resume it; otherwise the
                // pause icon is shown.
                if (mPlayer.get().paused()) {
                    mImageFactory.loadBitmap(MEDIA_CONTROL_PLAY_IMAGE, mPauseButton);
                } else {
                    mImageFactory.loadBitmap(MEDIA_CONTROL_PAUSE_IMAGE, mPauseButton);
                }
            }
        });
    }

    private void updateStop() {

        if (mRoot == null || mStopButton == null || mPlayer == null
                || mPlayer.get() == null)
            return;
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                mImageFactory.loadBitmap(MEDIA_CONTROL_STOP_IMAGE, mStopButton);
                mStopButton.setEnabled(true);
            }
        });
    }

    void updateFullScreen() {

        if (mRoot == null || mFullscreenButton == null || mPlayer == null
                || mPlayer.get() == null)
            return;
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mPlayer == null || mPlayer.get() == null)
                    return;
                // Shows the exit-fullscreen icon while fullscreen, otherwise the enter-fullscreen
                // icon.
                if (mPlayer.get().isFullScreen())
                {
                    mImageFactory.loadBitmap(MEDIA_CONTROL_FULLSCREEN_EXIT_IMAGE, mFullscreenButton);
               }
                else
                {
                    mImageFactory.loadBitmap(MEDIA_CONTROL_FULLSCREEN_IMAGE, mFullscreenButton);
               }
            }
        });
    }

    private void updateExit() {
        if (mRoot == null || mExitButton == null || mPlayer == null
                || mPlayer.get() == null)
            return;
        mUpdateWidgetHandler.post(new Runnable() {

            @Override
            public void run() {
                mImageFactory.loadBitmap(MEDIA_CONTROL_EXIT_IMAGE, mExitButton);
                mExitButton.setEnabled(true);
            }
        });
    }
    
    private void updateSubtitle() {
        if (mRoot == null || mSubtitleButton == null) {
            return;
        }
        
    }
    
    private void updateSoundtrack() {
        if (mRoot == null || mSoundtrackButton == null) {
            return;
        }
        
    }

    /**
     * Reveals the bar only when mUseFastForward is set. It also recomputes the secondary progress
     * as buffered plus the current position.
     */
    private void updateSeekBar() {

        if (mRoot == null || mPlayer == null || mPlayer.get() == null) {

            return;
        }
        mUpdateWidgetHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUseFastForward && mPlayer != null && mPlayer.get() != null) {

                    mProgress.setVisibility(View.VISIBLE);
                    long bufferedposition = mPlayer.get().buffered();
                    mProgress
                            .setSecondaryProgress((int) (bufferedposition + mProgress
                                    .getProgress()));
                }
            }
        });

    }

    /**
     * Toggles based on paused(): a playing item is paused and a paused item played. Exceptions are
     * logged rather than propagated.
     */
    private void doPauseResume() {

        if (mPlayer == null || mPlayer.get() == null) {
            return;
        }
        if (!mPlayer.get().paused()) {
            try {
                mPlayer.get().pause();
            } catch (Exception ex) {
                Log.exception(ex);
            }

        } else {
            try {
                mPlayer.get().play();
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }

    }

    private void doStop() {
        if (mPlayer == null || mPlayer.get() == null) {
            return;
        }
        try {
            mPlayer.get().stop();
        } catch (Exception ex) {
            Log.exception(ex);
        }

    }

    private void doToggleFullscreen() {
        if (mPlayer == null || mPlayer.get() == null) {
            return;
        }

        if (mPlayer.get().isFullScreen())
            mPlayer.get().cancelFullScreen();
        else
            mPlayer.get().requestFullScreen();
    }

    /**
     * A paused item is hidden at once. A playing item is stopped first, with isHide set so that
     * the STOP event finishes the hide.
     */
    private void doExit() {
        if (mPlayer == null || mPlayer.get() == null) {
            return;
        }
        try {
            if(mPlayer.get().paused()) {
                mPlayer.get().hide();
            } else {
                isHide = true;
                mPlayer.get().stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Previous/next are enabled only if their listeners exist. Calling disableUnsupportedButtons
     * afterwards re-applies the capability limits, so setEnabled(true) cannot enable an
     * unsupported control.
     */
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFfwdButton != null) {
            mFfwdButton.setEnabled(enabled);
        }
        if (mRewButton != null) {
            mRewButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();

    }

    public void setPrevNextListeners(View.OnClickListener next,
            View.OnClickListener prev) {

    }

    /**
     * Attaches the internal previous/next listeners. It is called from initControllerView, after
     * makeControllerView has set mRoot.
     */
    void setPrevNextListeners() {

        mListenersSet = true;

        if (mRoot != null) {
            if (mNextButton != null && mNextListener != null) {
                mNextButton.setOnClickListener(mNextListener);
            }
            if (mPrevButton != null && mPrevListener != null) {
                mPrevButton.setOnClickListener(mPrevListener);
            }
        }
    }

    /**
     * Only stores the weak reference; the controls refresh on the next show or player event.
     */
    @Override
    protected void setMediaPlayer(MediaPlayerV1 player) {
        mPlayer = new WeakReference<MediaPlayerV1>(player);

    }

    /**
     * Overridden with an empty body, so no base-class inflate handling runs.
     */
    @Override
    public void onFinishInflate() {

    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {

    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {

    }

    /**
     * Completion callback from InFlight, ignored once the widget has been removed. For SystemV1 it
     * stores the static handle, subscribes to DECOMPRESSION and PA, and registers the system
     * receiver on the parent activity's broadcast manager; the receiver acts only on PA.
     */
    @Override
    public void InFlightInitServiceComplete(Object service, String serviceName) {
        Log.d(TAG, "Callback received for: " + serviceName);
        Log.d(TAG, "Callback received for: " + service+"mIsRemoved "+mIsRemoved);
        if(mIsRemoved) {
            Log.v(TAG, "MCW already removed");
            return;
        } else {
            if (serviceName.equals("SystemV1")) {
                mSystemV1 = (SystemV1) service;
                if (mSystemV1 != null) {
                    ArrayList<SystemV1Events> systemEvents = new ArrayList<SystemV1Events>();
                    systemEvents.add(SystemV1Events.DECOMPRESSION);
                    systemEvents.add(SystemV1Events.PA);
                    Log.v(TAG, "Subscribing for SystemV1 Events");
                    mSystemV1.subscribe(systemEvents);
                    mSystemEventSubscribe = true;
                    LocalBroadcastManager
                            .getInstance(MediaPlayerV1.getParentActivity())
                            .registerReceiver(
                                    mSystemEventReceiver,
                                    new IntentFilter(
                                            "aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT"));
                }
            }
        }
    }
}
