package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * The playback engine as the player controller drives it. Playback is asynchronous: prepare()
 * returns at once, and the engine reports to its IMediaPlayBackEventListener (see there for
 * the info codes). Times are in milliseconds. No method throws a checked exception; failures
 * are reported through onError.
 */
abstract class MediaPlayerBase {

    protected IMediaPlayBackEventListener mPlayBackEventListener;

    /**
     * @param listener the listener for playback events; null stops the reports
     */
    void setMediaPlayBackListener(IMediaPlayBackEventListener listener) {
        mPlayBackEventListener = listener;
    }

    /**
     * @return 0 or more when the engine may be used, negative otherwise
     */
    abstract int validSDKLicense();

    /**
     * Shows the video inside the given view group, replacing the display shown before.
     */
    abstract void setDisplay(View view);

    abstract boolean isFullScreen();

    abstract void requestFullScreen();

    abstract void cancelFullScreen();

    abstract void setWakeMode(Context context, int mode);

    abstract void setDataSource(String url);

    abstract void prepare();

    abstract void start();

    abstract void pause();

    abstract void stop();

    abstract void release();

    abstract void seekTo(int msec);

    abstract void setVolume(float leftVolume, float rightVolume);

    abstract boolean isPlaying();

    abstract int getCurrentPosition();

    abstract int getDuration();

    abstract int getBufferedDuration();

    abstract void setAudioStream(String code);

    abstract String getSoundTrack();

    /**
     * @return code to label of every sound track
     */
    abstract Map<String, String> getSoundTrackAll();

    /**
     * @param code the subtitle to show, or null for none
     */
    abstract void setTextStream(String code);

    abstract String getSubtitle();

    /**
     * @return code to label of every subtitle, with the null code for none
     */
    abstract Map<String, String> getSubtitleAll();
}
