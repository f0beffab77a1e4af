/*
 * Watches for content changes and, on each onChange call, reads the music stream level from the
 * system audio service and passes it to the CustomSkinView through sendVolumeChangeEvent. The
 * constructor records the starting level so the first change can be compared with it.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Observes volume changes and forwards the current music stream volume to the skin view.
 */
public class VolumeContentObserver extends ContentObserver{

	private static String TAG = VolumeContentObserver.class.getSimpleName();
	private Context mContext;
	private CustomSkinView skinViewListener;
	/**
	 * Last music-stream level seen; it only feeds the increase or decrease log lines.
	 */
	private int previousVolume;

	public VolumeContentObserver(Context context, Handler handler, CustomSkinView listener) {
		super(handler);
		mContext = context;
		skinViewListener = listener;
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}
    @Override
    public void onChange(boolean selfChange) {
    	super.onChange(selfChange);

    	AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	int currentVolume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

    	// Positive means the level dropped, e.g. 7 before and 5 now gives 2; zero leaves
    	// previousVolume unchanged.
    	int delta=previousVolume-currentVolume;

    	if(delta>0)
    	{
    		Log.v("VolumeObserver ", "Volume Decreased "+currentVolume);
            previousVolume=currentVolume;
    	}
    	else if(delta<0)
    	{
    		Log.v("VolumeObserver ", "Volume Increased "+currentVolume);
    		previousVolume=currentVolume;
    	}

    	// Sent on every notification, even when the level did not change.
    	skinViewListener.sendVolumeChangeEvent(currentVolume);
    }
}
