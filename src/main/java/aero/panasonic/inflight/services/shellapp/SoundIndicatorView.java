package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * This view displays Sound Indicator Widget && handles the click events on the widget
 * <p/>
 * Notes:
 * Sound Indicator Icons :
 * <p/>
 * All sound indicator icons are represented by the Sound Indicator Widget and the actual mapping of image URL is done by the Widget.
 * <p/>
 * <p/>
 * Click Behaviour :
 * <p/>
 * a). When user clicks on the volume icon then volume should immediately set to mute and volume icon becomes mute icon.
 * <p/>
 * b). When user clicks on mute icon then the volume should be set to previous volume value and the volume icon becomes active volume icon for that volume level.
 * <p/>
 */
public class SoundIndicatorView extends ImageView {

    private static String TAG = SoundIndicatorView.class.getSimpleName();
    private WidgetSoundIndicator mSoundWidget;
    private IAvod mAvod;
    private String mBaseUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mImageListener;
    /**
     * Holds the volume saved by the last mute click. It stays 0 until the first mute, so an unmute
     * click before any mute sets the volume to 0.
     */
    private double mVolume = 0;
    private Bitmap currentVolumeAsset;
    private Bitmap muteVolumeAsset;

    public SoundIndicatorView(Context context) {
        super(context);
    }

    public SoundIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Assign Sound Indicator Widget to SoundIndicatorView class.
     * @param soundWidget
     * @param imageLoader
     * @param listener
     */
    public void setSoundIndicatorWidget(WidgetSoundIndicator soundWidget, ImageLoader imageLoader, ImageLoader.ImageListener listener,String baseUrl) {
        mSoundWidget = soundWidget;
        mImageLoader = imageLoader;
        mImageListener = listener;
        mBaseUrl = baseUrl;
        // The listener reads mAvod with no null check, so setAvod must be called before the first
        // click.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v(TAG,	" ClickListener called inside SoundIndicatorView.");

                // The product is positive only when both the current volume and the max volume are
                // positive. Anything else is treated as muted and takes the restore branch.
                if((mAvod.getVolume(mSoundWidget.getPlayerId()) * mAvod.getMaxVolume()) > 0) {
                    //Set to Mute
                    Log.d(TAG, "Toggling mute volume : " + mAvod.getVolume(mSoundWidget.getPlayerId()));
                    // Saved before the volume is set to 0, so the next click can restore it.
                    mVolume = mAvod.getVolume(mSoundWidget.getPlayerId());
                    mAvod.setVolume(mSoundWidget.getPlayerId(),0);
                    // The asset for the widget must be an AssetBitmapFile, or the cast throws
                    // ClassCastException.
                    AssetBitmapFile asset = (AssetBitmapFile) mSoundWidget.getAssetForVolumePercentage(0);
                    // The bitmap goes to the listener given in setSoundIndicatorWidget; this view
                    // does not set the image itself.
                    mImageLoader.get(mBaseUrl + asset.getUrl(), mImageListener);
                } else {
                    // Set Previous Volume
                    Log.v(TAG, "Toggling volume : " + mVolume);
                    mAvod.setVolume(mSoundWidget.getPlayerId(), mVolume);
                    // mVolume is read as a fraction and scaled to a percentage with truncation,
                    // e.g. 0.456 becomes 45.
                    AssetBitmapFile asset = (AssetBitmapFile) mSoundWidget.getAssetForVolumePercentage((int)(mVolume * 100));
                    mImageLoader.get(mBaseUrl + asset.getUrl(), mImageListener);
                }
            }
        });
    }

    /** Sets the Sound Indicator Asset
     *
     */
    protected void setSoundIndicatorAsset() {
        // With a null mSoundWidget this does nothing and logs nothing. Only a null mAvod is
        // logged.
        if(mAvod!=null) {
            if(mSoundWidget!=null) {

                Log.v(TAG, "Avod: " + mAvod);
                Log.v(TAG, "mSoundWidget: " + mSoundWidget);
                double volume = mAvod.getVolume(mSoundWidget.getPlayerId()) * mAvod.getMaxVolume();
                Log.d(TAG, "Inside setSoundIndicatorAsset(): " + volume);

                // Multiplying by max and dividing again gives getVolume * 100 when max is nonzero.
                // With max 0 the value is NaN, and (int) NaN is 0.
                AssetBitmapFile asset = (AssetBitmapFile) mSoundWidget.getAssetForVolumePercentage((int)(volume / mAvod.getMaxVolume() * 100));
                mImageLoader.get(mBaseUrl + asset.getUrl(), mImageListener);
            }
        } else {
            Log.w(TAG,"Avod is not instantiated. Please initialise Avod first.");
        }

    }

    public void setAvod(IAvod avod) {
        mAvod = avod;
    }

    /** Returns the AssetBitmapFile corresponding to the current volume level
     *
     * @return
     */
    public AssetBitmapFile getAssetBitMapFile() {
        // No null checks here, so setAvod and setSoundIndicatorWidget must both be called first.
        double volume = mAvod.getVolume(mSoundWidget.getPlayerId()) * mAvod.getMaxVolume();
        Log.v(TAG,"Volume level in getAssetBitMapFile: " + volume);
        return (AssetBitmapFile) mSoundWidget.getAssetForVolumePercentage((int)(volume / mAvod.getMaxVolume() * 100));
    }
}
