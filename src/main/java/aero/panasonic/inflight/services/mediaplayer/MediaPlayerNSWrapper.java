/*
 * Wraps android.media.MediaPlayer as a MediaPlayerBase and keeps its own State, so a call the
 * platform would refuse in the current state is logged and ignored instead. The public methods and
 * the platform callbacks lock the instance to read or change that state, then post every listener
 * report to a main-thread Handler. Calls must run in this order: setDataSource, then prepare, then
 * wait for onPrepared before start, seek or track selection. While playing, a repeating runnable
 * reports the position, and a delayed check turns a long buffering underrun into a stall. The
 * video is drawn in a VideoFrame placed in the view given to setDisplay, and the frame's surface
 * is handed to whichever player exists when the surface is created.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Playback engine on the platform's android.media.MediaPlayer. Every report to the listener is
 * posted to the main thread, after the call that caused it has returned, in the order the
 * causes happened:
 * <ul>
 * <li>prepare() prepares asynchronously; then onPrepared and a buffering of 100%.</li>
 * <li>start() gives onInfo 20001, then onTimeUpdate every second while playing.</li>
 * <li>pause() gives onInfo 20002.</li>
 * <li>stop(), whatever the state, gives onInfo 20000 with the position it stopped at; natural
 * completion gives onCompletion, then onInfo 20000 with the end position.</li>
 * <li>A buffering underrun gives a buffering of 0%, and onInfo 100 (stalled) if it lasts
 * STALL_TIME; its end gives 100%, and onInfo 20001 again after a stall.</li>
 * <li>Errors give onError with the platform's error extra (e.g. -110 timed out, -1010
 * unsupported), or its error type when there is no extra.</li>
 * </ul>
 */
class MediaPlayerNSWrapper extends MediaPlayerBase {

    private static final String TAG = MediaPlayerNSWrapper.class.getSimpleName();

    /**
     * Values passed as what to onInfo; with INFO_STOPPED the extra is the position in
     * milliseconds.
     */
    private static final int INFO_STOPPED = 20000;
    private static final int INFO_STARTED = 20001;
    private static final int INFO_PAUSED = 20002;
    private static final int INFO_STALLED = 100;

    /**
     * Milliseconds between position reports, and how long a buffering must last before it counts
     * as a stall.
     */
    private static final int TIME_UPDATE_INTERVAL = 1000;
    private static final int STALL_TIME = 3000;

    /**
     * Label of the null subtitle code, which readTracks adds when the media has text tracks.
     */
    private static final String SUBTITLE_OFF_LABEL = "Off";

    /**
     * Each method checks this state before it calls the platform player, because the platform
     * throws IllegalStateException when called in the wrong state.
     */
    private static enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, RELEASED
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so listener calls and view changes run on the main thread in the
     * order they were posted, whatever thread posted them.
     */
    private final Handler mHandler;

    /**
     * Created by the first setDataSource, and created again by a setDataSource after release; null
     * before the first and after a release.
     */
    private MediaPlayer mPlayer;
    private State mState = State.IDLE;

    /**
     * Kept so that a player created later gets the same wake mode.
     */
    private Context mWakeContext;
    private int mWakeMode;

    /**
     * Only records the request; this class does not change any layout for it.
     */
    private boolean mFullScreen;

    /**
     * Percentage of the content a stream has loaded; -1 for sources that report none (files).
     */
    private int mBufferedPercent = -1;
    /**
     * mBuffering is true from a buffering start to its end; mStalled is true once mStallCheck
     * fired during that span, so that the end can report playback again.
     */
    private boolean mBuffering;
    private boolean mStalled;

    /**
     * Track codes to the platform's track indices, in track order.
     */
    private LinkedHashMap<String, Integer> mAudioTracks = new LinkedHashMap<String, Integer>();
    private LinkedHashMap<String, Integer> mTextTracks = new LinkedHashMap<String, Integer>();
    /**
     * Labels keyed by the same codes as the index maps; mTextLabels also holds the null key for
     * "Off".
     */
    private HashMap<String, String> mAudioLabels = new HashMap<String, String>();
    private HashMap<String, String> mTextLabels = new HashMap<String, String>();
    /**
     * Codes of the selected tracks, or null when none is selected or the selection is unknown.
     */
    private String mSoundTrack;
    private String mSubtitle;

    /**
     * The frame is created by the first setDisplay; the holder is set only while its surface
     * exists, so createPlayer can attach it to a new player.
     */
    private VideoFrame mVideoFrame;
    private SurfaceHolder mSurfaceHolder;

    MediaPlayerNSWrapper(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The platform player needs no licence.
     */
    @Override
    int validSDKLicense() {
        return 0;
    }

    /**
     * Registers every listener on the new player. The listeners that change state compare mp with
     * mPlayer, so callbacks from a released player are dropped.
     */
    private void createPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnInfoListener(mInfoListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mPlayer.setOnTimedTextListener(mTimedTextListener);
        // Applies the wake mode and surface given before this player existed.
        if (mWakeContext != null) {
            mPlayer.setWakeMode(mWakeContext, mWakeMode);
        }
        if (mSurfaceHolder != null) {
            mPlayer.setDisplay(mSurfaceHolder);
        }
    }

    /**
     * States in which the media is prepared; position, duration, seek and track calls act only in
     * these.
     */
    private boolean isPrepared() {
        return mState == State.PREPARED || mState == State.STARTED || mState == State.PAUSED
                || mState == State.COMPLETED;
    }

    @Override
    synchronized void setDataSource(String url) {
        // The platform accepts setDataSource only in its idle state, so an existing player is
        // reset first unless it is already idle.
        if (mPlayer == null) {
            createPlayer();
        } else if (mState != State.IDLE) {
            mPlayer.reset();
        }
        mState = State.IDLE;
        // Drops anything left from the previous source: queued position reports, a pending stall
        // check, the buffering flags and the track lists and selections.
        stopTimeUpdates();
        mHandler.removeCallbacks(mStallCheck);
        mBufferedPercent = -1;
        mBuffering = false;
        mStalled = false;
        mAudioTracks.clear();
        mTextTracks.clear();
        mAudioLabels.clear();
        mTextLabels.clear();
        mSoundTrack = null;
        mSubtitle = null;
        // Clears the subtitle line of the old media; this does nothing while there is no frame.
        showSubtitleText("");
        try {
            Log.v(TAG, "setDataSource " + url);
            mPlayer.setDataSource(url);
            mState = State.INITIALIZED;
        } catch (Exception e) {
            Log.e(TAG, "setDataSource failed: " + e.getMessage());
            // On failure the state is ERROR, so a following prepare is ignored; the error goes to
            // onError with MEDIA_ERROR_IO.
            mState = State.ERROR;
            reportError(MediaPlayer.MEDIA_ERROR_IO, "Cannot open " + url + ": " + e.getMessage());
        }
    }

    @Override
    synchronized void prepare() {
        // Only INITIALIZED may prepare, so a second prepare, or a prepare after a failed
        // setDataSource, does nothing.
        if (mState != State.INITIALIZED) {
            Log.d(TAG, "prepare ignored in state " + mState);
            return;
        }
        mState = State.PREPARING;
        try {
            // Returns at once; mPreparedListener later moves the state on to PREPARED.
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mState = State.ERROR;
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, "prepare failed: " + e.getMessage());
        }
    }

    @Override
    synchronized void start() {
        // COMPLETED may start again and replays the media. STOPPED may not, because prepare needs
        // INITIALIZED, so a stopped player needs a new setDataSource.
        if (mState == State.PREPARED || mState == State.PAUSED || mState == State.COMPLETED) {
            mPlayer.start();
            mState = State.STARTED;
            // Posted before startTimeUpdates posts its first run, so onInfo 20001 reaches the
            // listener before the first onTimeUpdate.
            reportInfo(INFO_STARTED, 0);
            startTimeUpdates();
        } else {
            Log.d(TAG, "start ignored in state " + mState);
        }
    }

    @Override
    synchronized void pause() {
        if (mState == State.STARTED) {
            mPlayer.pause();
            mState = State.PAUSED;
            stopTimeUpdates();
            reportInfo(INFO_PAUSED, 0);
        } else {
            Log.d(TAG, "pause ignored in state " + mState);
        }
    }

    /**
     * Always reports the stop, so the controller can finish a stop or a deactivation even when
     * nothing was playing. A prepare in progress is abandoned.
     */
    @Override
    synchronized void stop() {
        // Stays 0 when nothing was prepared.
        int position = 0;
        if (isPrepared()) {
            position = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mState = State.STOPPED;
        } else if (mState == State.INITIALIZED || mState == State.PREPARING) {
            // Resetting abandons a prepare in progress; a late onPrepared is then ignored because
            // the state is no longer PREPARING.
            mPlayer.reset();
            mState = State.IDLE;
        }
        stopTimeUpdates();
        mHandler.removeCallbacks(mStallCheck);
        mBuffering = false;
        mStalled = false;
        showSubtitleText("");
        reportInfo(INFO_STOPPED, position);
    }

    @Override
    synchronized void release() {
        stopTimeUpdates();
        mHandler.removeCallbacks(mStallCheck);
        // After release the player is null, and a later setDataSource creates a new one through
        // createPlayer.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mState = State.RELEASED;
        // The frame is detached on the main thread because release may run on any thread.
        // setDisplay refuses to make a new frame while the state is RELEASED.
        final VideoFrame frame = mVideoFrame;
        mVideoFrame = null;
        mSurfaceHolder = null;
        if (frame != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (frame.getParent() != null) {
                        ((ViewGroup) frame.getParent()).removeView(frame);
                    }
                }
            });
        }
    }

    @Override
    synchronized void seekTo(int msec) {
        if (isPrepared()) {
            // The result arrives as onSeekComplete, posted by mSeekCompleteListener.
            mPlayer.seekTo(msec);
        } else {
            Log.d(TAG, "seekTo ignored in state " + mState);
        }
    }

    @Override
    synchronized void setVolume(float leftVolume, float rightVolume) {
        // Applies in any state except ERROR once a player exists, including before prepare.
        if (mPlayer != null && mState != State.ERROR) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    synchronized boolean isPlaying() {
        // Read from the tracked state, so playback that is stalled while buffering still counts as
        // playing.
        return mState == State.STARTED;
    }

    @Override
    synchronized int getCurrentPosition() {
        return isPrepared() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    synchronized int getDuration() {
        return isPrepared() ? mPlayer.getDuration() : 0;
    }

    /**
     * The buffered part of the content: all of it for a file, the loaded share for a stream.
     */
    @Override
    synchronized int getBufferedDuration() {
        if (!isPrepared()) {
            return 0;
        }
        int duration = mPlayer.getDuration();
        // Still -1 when no buffering update came since setDataSource, as for a local file; then
        // the whole duration counts as buffered.
        if (mBufferedPercent < 0) {
            return duration;
        }
        // Example: a 600000 ms duration at 25% gives 150000 ms. The long product keeps durations
        // above about 21.4 million ms from overflowing when multiplied by 100.
        return (int) ((long) duration * mBufferedPercent / 100);
    }

    @Override
    synchronized void setWakeMode(Context context, int mode) {
        // Stored even without a player, so that createPlayer can apply it later.
        mWakeContext = context;
        mWakeMode = mode;
        if (mPlayer != null) {
            mPlayer.setWakeMode(context, mode);
        }
    }

    @Override
    boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    void requestFullScreen() {
        mFullScreen = true;
    }

    @Override
    void cancelFullScreen() {
        mFullScreen = false;
    }

    /**
     * Must run on the main thread. The video, centred at its aspect ratio with the subtitles
     * under it, fills the given group behind the group's other children.
     */
    @Override
    void setDisplay(View view) {
        // The frame is added as a child, so the view must be a ViewGroup.
        if (!(view instanceof ViewGroup)) {
            Log.e(TAG, "Display is not a ViewGroup: " + view);
            return;
        }
        // Only the state check and the frame creation are locked; the view calls after it run
        // without the lock.
        synchronized (this) {
            if (mState == State.RELEASED) {
                return;
            }
            if (mVideoFrame == null) {
                mVideoFrame = new VideoFrame(mContext, mSurfaceCallback);
            }
        }
        // A view can have only one parent, so the single frame is detached from its old group
        // before it moves to the new one.
        if (mVideoFrame.getParent() != null) {
            ((ViewGroup) mVideoFrame.getParent()).removeView(mVideoFrame);
        }
        ((ViewGroup) view).addView(mVideoFrame, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    synchronized void setAudioStream(String code) {
        // A null code, or the code already selected, does nothing and reports no change.
        if (code == null || code.equals(mSoundTrack)) {
            return;
        }
        Integer index = mAudioTracks.get(code);
        if (index == null || !isPrepared()) {
            Log.d(TAG, "No sound track " + code);
            return;
        }
        try {
            // If the platform throws, mSoundTrack stays as it was and no change is reported.
            mPlayer.selectTrack(index);
            mSoundTrack = code;
            reportSoundTrackChange();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot select sound track " + code + ": " + e.getMessage());
        }
    }

    @Override
    synchronized String getSoundTrack() {
        return mSoundTrack;
    }

    @Override
    synchronized Map<String, String> getSoundTrackAll() {
        return new HashMap<String, String>(mAudioLabels);
    }

    @Override
    synchronized void setTextStream(String code) {
        // Matches null with null, so turning off subtitles that are already off does nothing.
        if (code == null ? mSubtitle == null : code.equals(mSubtitle)) {
            return;
        }
        if (!isPrepared()) {
            Log.d(TAG, "setTextStream ignored in state " + mState);
            return;
        }
        try {
            if (code == null) {
                // Here code is null and mSubtitle is not, so the current subtitle's track is
                // deselected.
                mPlayer.deselectTrack(mTextTracks.get(mSubtitle));
            } else {
                Integer index = mTextTracks.get(code);
                if (index == null) {
                    Log.d(TAG, "No subtitle " + code);
                    return;
                }
                mPlayer.selectTrack(index);
            }
            mSubtitle = code;
            // Clears the line shown for the previous subtitle track.
            showSubtitleText("");
            reportSubtitleChange();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot select subtitle " + code + ": " + e.getMessage());
        }
    }

    @Override
    synchronized String getSubtitle() {
        return mSubtitle;
    }

    @Override
    synchronized Map<String, String> getSubtitleAll() {
        return new HashMap<String, String>(mTextLabels);
    }

    /**
     * Lists the audio and text tracks of the prepared media. A track's code is its language,
     * with its index added when two tracks share a language; its label is the language's name.
     * Text tracks also get the null code, "Off".
     */
    private void readTracks() {
        MediaPlayer.TrackInfo[] tracks;
        try {
            // Throws when the player is not in a state that has tracks; the lists then stay empty
            // and the codes stay null.
            tracks = mPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            Log.d(TAG, "No track info: " + e.getMessage());
            return;
        }
        if (tracks == null) {
            return;
        }
        for (int i = 0; i < tracks.length; i++) {
            int type = tracks[i].getTrackType();
            String language = tracks[i].getLanguage();
            if (language == null || language.isEmpty()) {
                // Gives every track a language code, even when the media names none.
                language = "und";
            }
            // The name of the language in the device's default locale, e.g. "en" gives "English";
            // falls back to the code when that name is empty.
            String label = new Locale(language).getDisplayLanguage();
            if (label == null || label.isEmpty()) {
                label = language;
            }
            if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                // Example: tracks at indices 1 and 2 both in "en" and at 3 in "fr" give the codes
                // "en", "en_2" and "fr".
                String code = mAudioTracks.containsKey(language) ? language + "_" + i : language;
                mAudioTracks.put(code, i);
                mAudioLabels.put(code, label);
            } else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                    || type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                String code = mTextTracks.containsKey(language) ? language + "_" + i : language;
                mTextTracks.put(code, i);
                mTextLabels.put(code, label);
            }
        }
        // "Off" is offered only when there is at least one text track to turn off.
        if (!mTextTracks.isEmpty()) {
            mTextLabels.put(null, SUBTITLE_OFF_LABEL);
        }
        try {
            // getSelectedTrack returns -1 when no track of that type is selected, and codeOf then
            // gives null.
            mSoundTrack = codeOf(mAudioTracks,
                    mPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
            // Subtitle tracks are checked first, and timed-text tracks only when no subtitle track
            // is selected.
            String text = codeOf(mTextTracks,
                    mPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE));
            if (text == null) {
                text = codeOf(mTextTracks,
                        mPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
            }
            mSubtitle = text;
        } catch (RuntimeException e) {
            Log.d(TAG, "No selected tracks: " + e.getMessage());
        }
    }

    /**
     * Linear search for the code whose index matches; null when none does, including for -1.
     */
    private static String codeOf(Map<String, Integer> tracks, int index) {
        for (Map.Entry<String, Integer> entry : tracks.entrySet()) {
            if (entry.getValue() == index) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void startTimeUpdates() {
        // Removing before posting keeps repeated starts from running two report loops at once.
        mHandler.removeCallbacks(mTimeUpdate);
        mHandler.post(mTimeUpdate);
    }

    private void stopTimeUpdates() {
        mHandler.removeCallbacks(mTimeUpdate);
    }

    /**
     * Runs on the main thread and posts itself again every TIME_UPDATE_INTERVAL. It ends itself
     * when the state is not STARTED, so a run already queued at a pause, stop or completion
     * reports nothing.
     */
    private final Runnable mTimeUpdate = new Runnable() {
        @Override
        public void run() {
            int position;
            // The position is read under the lock, and the listener is called after the lock is
            // released.
            synchronized (MediaPlayerNSWrapper.this) {
                if (mState != State.STARTED) {
                    return;
                }
                position = mPlayer.getCurrentPosition();
            }
            IMediaPlayBackEventListener listener = mPlayBackEventListener;
            if (listener != null) {
                listener.onTimeUpdate(MediaPlayerNSWrapper.this, position);
            }
            mHandler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    /**
     * Runs STALL_TIME after a buffering start. It reports a stall only if buffering has not ended
     * and playback is still STARTED, and it sets mStalled so the buffering end reports playback
     * again.
     */
    private final Runnable mStallCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayerNSWrapper.this) {
                if (!mBuffering || mState != State.STARTED) {
                    return;
                }
                Log.d(TAG, "Playback stalled");
                mStalled = true;
            }
            IMediaPlayBackEventListener listener = mPlayBackEventListener;
            if (listener != null) {
                listener.onInfo(MediaPlayerNSWrapper.this, INFO_STALLED, 0);
            }
        }
    };

    /**
     * Each report helper reads the listener when the post runs, so a listener removed before then
     * gets nothing.
     */
    private void reportInfo(final int what, final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayBackEventListener listener = mPlayBackEventListener;
                if (listener != null) {
                    listener.onInfo(MediaPlayerNSWrapper.this, what, extra);
                }
            }
        });
    }

    private void reportBuffering(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayBackEventListener listener = mPlayBackEventListener;
                if (listener != null) {
                    listener.onBufferingUpdate(MediaPlayerNSWrapper.this, percent);
                }
            }
        });
    }

    private void reportError(final int what, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayBackEventListener listener = mPlayBackEventListener;
                if (listener != null) {
                    listener.onError(MediaPlayerNSWrapper.this, what, message);
                }
            }
        });
    }

    private void reportSoundTrackChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayBackEventListener listener = mPlayBackEventListener;
                if (listener != null) {
                    listener.onSoundTrackChange(MediaPlayerNSWrapper.this);
                }
            }
        });
    }

    private void reportSubtitleChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayBackEventListener listener = mPlayBackEventListener;
                if (listener != null) {
                    listener.onSubtitleChange(MediaPlayerNSWrapper.this);
                }
            }
        });
    }

    private void showSubtitleText(final String text) {
        // The frame is read now and the text is set later on the main thread; there is nothing to
        // do while there is no display.
        final VideoFrame frame = mVideoFrame;
        if (frame == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                frame.mSubtitleView.setText(text);
            }
        });
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            synchronized (MediaPlayerNSWrapper.this) {
                // Ignores a callback from an older player, or one arriving after a stop or a new
                // setDataSource moved the state away from PREPARING.
                if (mp != mPlayer || mState != State.PREPARING) {
                    return;
                }
                mState = State.PREPARED;
                // Tracks are read under the lock before onPrepared is posted, so the listener can
                // already query them in onPrepared.
                readTracks();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMediaPlayBackEventListener listener = mPlayBackEventListener;
                    if (listener != null) {
                        listener.onPrepared(MediaPlayerNSWrapper.this);
                        listener.onBufferingUpdate(MediaPlayerNSWrapper.this, 100);
                    }
                }
            });
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            final int position;
            synchronized (MediaPlayerNSWrapper.this) {
                // Only a completion during playback counts, so the position is read and reported
                // once.
                if (mp != mPlayer || mState != State.STARTED) {
                    return;
                }
                mState = State.COMPLETED;
                stopTimeUpdates();
                mHandler.removeCallbacks(mStallCheck);
                position = mPlayer.getCurrentPosition();
            }
            showSubtitleText("");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMediaPlayBackEventListener listener = mPlayBackEventListener;
                    if (listener != null) {
                        listener.onCompletion(MediaPlayerNSWrapper.this);
                        listener.onInfo(MediaPlayerNSWrapper.this, INFO_STOPPED, position);
                    }
                }
            });
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized (MediaPlayerNSWrapper.this) {
                // Errors of an earlier player are consumed without changing the state.
                if (mp != mPlayer) {
                    return true;
                }
                Log.e(TAG, "MediaPlayer error " + what + " extra " + extra);
                mState = State.ERROR;
                stopTimeUpdates();
                mHandler.removeCallbacks(mStallCheck);
            }
            // Example: what 1 with extra -110 reports -110; what 100 with extra 0 reports 100.
            reportError(extra != 0 ? extra : what, "MediaPlayer error " + what + " extra " + extra);
            // Handled: the platform must not report a completion after it.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // A buffering start reports 0% and restarts the stall timer, so only the most recent
            // start is measured.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                synchronized (MediaPlayerNSWrapper.this) {
                    mBuffering = true;
                }
                reportBuffering(0);
                mHandler.removeCallbacks(mStallCheck);
                mHandler.postDelayed(mStallCheck, STALL_TIME);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                boolean resumed;
                synchronized (MediaPlayerNSWrapper.this) {
                    mBuffering = false;
                    // A short underrun that ended before STALL_TIME gives 0% and 100% but no
                    // 20001, because no stall was reported.
                    resumed = mStalled && mState == State.STARTED;
                    mStalled = false;
                }
                mHandler.removeCallbacks(mStallCheck);
                reportBuffering(100);
                if (resumed) {
                    reportInfo(INFO_STARTED, 0);
                }
            }
            // Every info is marked handled, including the ones not acted on here.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored for getBufferedDuration; nothing is reported to the listener.
            synchronized (MediaPlayerNSWrapper.this) {
                mBufferedPercent = percent;
            }
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Forwarded for every seek completion, without a state check.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMediaPlayBackEventListener listener = mPlayBackEventListener;
                    if (listener != null) {
                        listener.onSeekComplete(MediaPlayerNSWrapper.this);
                    }
                }
            });
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
            // The size reaches the frame only if a frame exists when the size changes.
            final VideoFrame frame = mVideoFrame;
            if (frame != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        frame.setVideoSize(width, height);
                    }
                });
            }
        }
    };

    private final MediaPlayer.OnTimedTextListener mTimedTextListener = new MediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            // A null text clears the line.
            showSubtitleText(text == null ? "" : text.getText());
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface goes to the current player now and is kept for any player created later.
            synchronized (MediaPlayerNSWrapper.this) {
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (MediaPlayerNSWrapper.this) {
                // Only the surface currently in use is cleared, and the player is detached from
                // it.
                if (mSurfaceHolder == holder) {
                    mSurfaceHolder = null;
                    if (mPlayer != null) {
                        mPlayer.setDisplay(null);
                    }
                }
            }
        }
    };

    /**
     * Holds the video surface, sized to the video's aspect ratio and centred, and the subtitle
     * line at the bottom.
     */
    private static class VideoFrame extends FrameLayout {
        private final SurfaceView mSurfaceView;
        final TextView mSubtitleView;
        private int mVideoWidth;
        private int mVideoHeight;

        VideoFrame(Context context, SurfaceHolder.Callback callback) {
            super(context);
            // The black background shows in the bars left around a video whose aspect ratio
            // differs from the frame's.
            setBackgroundColor(Color.BLACK);
            mSurfaceView = new SurfaceView(context);
            mSurfaceView.getHolder().addCallback(callback);
            // The surface first fills the frame; onMeasure then shrinks it to the video's aspect
            // ratio, and the centre gravity places it in the middle.
            addView(mSurfaceView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mSubtitleView = new TextView(context);
            mSubtitleView.setTextColor(Color.WHITE);
            mSubtitleView.setShadowLayer(2, 1, 1, Color.BLACK);
            mSubtitleView.setGravity(Gravity.CENTER);
            addView(mSubtitleView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Until the video size and the frame size are known, the surface keeps the full size
            // measured by super.onMeasure.
            if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
                int fitWidth = width;
                int fitHeight = height;
                // Compares the aspect ratios by cross-multiplying in long. Example: a 1920x1200
                // frame showing 1920x1080 video gives 2304000 > 2073600, so the height becomes
                // 1080. A 1920x1080 frame showing 1440x1080 video gives a width of 1440.
                if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                    fitHeight = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    fitWidth = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
                mSurfaceView.measure(MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY));
            }
        }
    }
}
