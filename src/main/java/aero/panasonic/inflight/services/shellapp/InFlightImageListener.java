/*
 * Turns a downloaded image into the visuals of one shell-app widget when Volley finishes loading
 * it. Call init to bind the view and widget before any response arrives, because both callbacks
 * read them. onResponse picks a branch by the widget's base type or type. It cuts each needed
 * region out of the shared image with clipAsset and, for most branches, scales it through
 * Utils.convertSizeToDeviceDependent. It then installs the result as a state list on an
 * ImageButton or SeekBar thumb, as a bitmap on a SoundIndicatorView, or as a plain background. A
 * failed load hides the view instead.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * One listener serves one view and widget pair, and the bitmap fields hold the results of the most
 * recent response, each overwritten by the next.
 */
public class InFlightImageListener implements ImageLoader.ImageListener {
    private static String TAG = InFlightImageListener.class.getSimpleName();
    private View mView;
    private Context mContext;
    private Widget mWidget;

    /**
     * Clipped background for plain WIDGET, LABEL and BORDER widgets.
     */
    private Bitmap mWidgetAsset;
    /**
     * Pressed, enabled and fallback state images, shared by the clickable and scrubbable branches;
     * each holds the clipped region after scaling.
     */
    private Bitmap mPressedBitmap;
    private Bitmap mEnabledBitmap;
    private Bitmap mDisabledBitmap;

    private Bitmap mSoundIndicator;
    /**
     * Full downloaded image from the last response, before any clipping.
     */
    private Bitmap mBitmap;



    public InFlightImageListener(Context context) {
        this.mContext = context;
    }

    /**
     * Must run before the listener is handed to ImageLoader, and widget must not be null since its
     * type is read here. The view's class must match the cast onResponse applies: ImageButton for
     * clickable widgets, SeekBar for scrubbable ones, SoundIndicatorView for sound indicators.
     */
    public void init(View view, Widget widget) {
        Log.v(TAG, "view: " + view);
        Log.i(TAG, "Widget type: " + widget.getType());
        this.mView = view;
        this.mWidget = widget;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "onErrorResponse: " + error.getMessage());
        // INVISIBLE rather than GONE keeps the view's layout space; the background branch in
        // onResponse is the one that sets it VISIBLE again.
        mView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        Log.v(TAG, "imageContainer: " + imageContainer);
        Log.v(TAG, "imageContainer requesturl: " + imageContainer.getRequestUrl());
        // Volley's ImageLoader can call this first with a null bitmap while the request is still
        // pending; that call falls through without changing the view.
        mBitmap = imageContainer.getBitmap();
        Log.v(TAG, "mBitmap: " + mBitmap);

        if (mBitmap != null) {


            // The base type is tested before the SOUND_INDICATOR type, so a clickable widget
            // always takes this branch.
            if (mWidget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE) {
                // StateListDrawable uses the first added state set that matches, so the order
                // matters. A pressed button shows the down asset and an enabled one the up asset.
                // The empty set added last matches anything else, which here means a disabled
                // button.
                StateListDrawable stateDrawable = new StateListDrawable();

                AssetBitmapFile asset = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getDownAsset();
                Log.v(TAG, "URL: " + asset.getUrl());

                // Each state image is a region of the same downloaded bitmap; a null region leaves
                // that state out of the drawable.
                mPressedBitmap = clipAsset(mBitmap, asset);
                if (mPressedBitmap != null) {
                    mPressedBitmap = Bitmap.createScaledBitmap(mPressedBitmap,
                            Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {
                                android.R.attr.state_pressed
                            },
                            new BitmapDrawable(mContext.getResources(), mPressedBitmap));
                }

                asset = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getUpAsset();
                mEnabledBitmap = clipAsset(mBitmap, asset);
                if (mEnabledBitmap != null) {
                    mEnabledBitmap = Bitmap.createScaledBitmap(mEnabledBitmap,
                            Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {
                                android.R.attr.state_enabled
                            },
                            new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
                }

                asset = (AssetBitmapFile) ((WidgetClickable) mWidget).getClickStates().getDisabledAsset();
                mDisabledBitmap = clipAsset(mBitmap, asset);

                if (mDisabledBitmap != null) {
                    mDisabledBitmap = Bitmap.createScaledBitmap(mDisabledBitmap,
                            Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {},
                            new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
                }
                // Clearing the background leaves only the state images drawn on the button.
                setBackDrawable((ImageButton) mView, null);
                ((ImageButton) mView).setImageDrawable(stateDrawable);


            } else if (mWidget.getType() == Widget.WIDGET_TYPE.SOUND_INDICATOR) {
                // The clip rectangle comes from the view's own asset rather than from the widget's
                // click states.
                AssetBitmapFile asset = ((SoundIndicatorView) mView).getAssetBitMapFile();
                mSoundIndicator = clipAsset(mBitmap, asset);

                // A positive widget size takes precedence; otherwise the clipped bitmap's own size
                // is used. Example: widget width 0 and clipped width 48 gives a target width of
                // convertSizeToDeviceDependent(48).
                mSoundIndicator = Bitmap.createScaledBitmap(mSoundIndicator,
                        Utils.convertSizeToDeviceDependent(mWidget.getWidth() > 0 ? mWidget.getWidth() : mSoundIndicator.getWidth(), mContext),
                        Utils.convertSizeToDeviceDependent(mWidget.getHeight() > 0 ? mWidget.getHeight() : mSoundIndicator.getHeight(), mContext),
                        true);
                ((SoundIndicatorView) mView).setImageBitmap(mSoundIndicator);

            } else if (mWidget.getBaseType() == Widget.WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE) {
                StateListDrawable stateDrawable = new StateListDrawable();

                // Same three-state layout as the clickable branch, built from the scrubber's
                // assets and applied to the seek bar thumb.
                AssetBitmapFile asset = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getScrubber().getDownAsset();
                Log.v(TAG, "URL: " + asset.getUrl());

                mPressedBitmap = clipAsset(mBitmap, asset);
                if (mPressedBitmap != null) {
                    mPressedBitmap = Bitmap.createScaledBitmap(mPressedBitmap,
                            Utils.convertSizeToDeviceDependent(mPressedBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mPressedBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {
                                android.R.attr.state_pressed
                            },
                            new BitmapDrawable(mContext.getResources(), mPressedBitmap));
                }

                asset = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getScrubber().getUpAsset();
                mEnabledBitmap = clipAsset(mBitmap, asset);
                if (mEnabledBitmap != null) {
                    mEnabledBitmap = Bitmap.createScaledBitmap(mEnabledBitmap,
                            Utils.convertSizeToDeviceDependent(mEnabledBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mEnabledBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {
                                android.R.attr.state_enabled
                            },
                            new BitmapDrawable(mContext.getResources(), mEnabledBitmap));
                }

                asset = (AssetBitmapFile) ((WidgetScrubbable) mWidget).getScrubber().getDisabledAsset();
                mDisabledBitmap = clipAsset(mBitmap, asset);

                if (mDisabledBitmap != null) {
                    mDisabledBitmap = Bitmap.createScaledBitmap(mDisabledBitmap,
                            Utils.convertSizeToDeviceDependent(mDisabledBitmap.getWidth(), mContext),
                            Utils.convertSizeToDeviceDependent(mDisabledBitmap.getHeight(), mContext), true);
                    stateDrawable.addState(
                            new int[] {},
                            new BitmapDrawable(mContext.getResources(), mDisabledBitmap));
                }

                ((SeekBar) mView).setThumb(stateDrawable);

            } else if (mWidget.getType() == Widget.WIDGET_TYPE.WIDGET || mWidget.getType() == Widget.WIDGET_TYPE.LABEL || mWidget.getType() == Widget.WIDGET_TYPE.BORDER) {

                // Plain widgets, labels and borders get the clipped region as their background,
                // without the scaling the state images receive.
                AssetBitmapFile asset = (AssetBitmapFile) mWidget.getBackgroundAsset();
                mWidgetAsset = clipAsset(mBitmap, asset);
                setBackDrawable(mView, new BitmapDrawable(mContext.getResources(), mWidgetAsset));
                // Undoes the INVISIBLE set by an earlier failed load.
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setBackground exists only from API 16 (JELLY_BEAN), so older devices use
     * setBackgroundDrawable; the version check is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    private void setBackDrawable(View viewToAdd, Drawable backgroundDrawable) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            viewToAdd.setBackgroundDrawable(backgroundDrawable);
        } else {
            viewToAdd.setBackground(backgroundDrawable);
        }
    }

    /**
     * Returns the whole bitmap unless both clip dimensions are positive and the clip rectangle
     * fits inside it.
     */
    private static Bitmap clipAsset(Bitmap aBitmapToClip, AssetBitmapFile aBitmapAsset) {

        Log.v(TAG, "Clipping the Bitmap " + aBitmapAsset.getName() + " bitmaptop " + aBitmapAsset.getClipTop() +
                " left " + aBitmapAsset.getClipLeft() + " width " + aBitmapAsset.getClipWidth() + " height " +
                aBitmapAsset.getClipHeight());

        // Defaults to the uncropped input, so an asset without usable clip data gets the whole
        // image.
        Bitmap resultBitmap = aBitmapToClip;
        // Clip the Bitmap if required.
        if (((aBitmapAsset.getClipWidth() > 0)
                && (aBitmapAsset.getClipHeight() > 0))
                && ((aBitmapAsset.getClipWidth() + aBitmapAsset.getClipLeft()) <= aBitmapToClip.getWidth())
                && ((aBitmapAsset.getClipHeight() + aBitmapAsset.getClipTop()) <= aBitmapToClip.getHeight())) {
            // Example: a 200x100 image with clip left 50, top 10, width 100, height 60 passes both
            // fit checks (150 <= 200, 70 <= 100) and yields a 100x60 crop. With width 180 the sum
            // is 230 > 200, so the whole image is returned instead.
            resultBitmap = Bitmap.createBitmap(aBitmapToClip,
                    aBitmapAsset.getClipLeft(),
                    aBitmapAsset.getClipTop(),
                    aBitmapAsset.getClipWidth(),
                    aBitmapAsset.getClipHeight());
        }

        return resultBitmap;
    }

}
