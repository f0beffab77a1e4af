/*
 * Builds an Android view tree for a media player skin from a tree of Widget descriptions. Each
 * child widget becomes a view inside a RelativeLayout, and nested containers are rendered by
 * recursion. renderSkin first stores the context, CustomSkinView, Volley image loader and base URL
 * in static fields. getImageUrlScheme, getImageResources and getResolutionDependentInset read
 * those fields later, so renderSkin must run before any of them. Player controls come ready-made
 * from CustomSkinView, while labels, hyperlink buttons, borders and containers are created here.
 * Every view then gets margins, padding, alignment, size and background from its widget, and
 * bitmap assets arrive asynchronously through Volley requests posted to the main thread.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.DeviceInfo;
import aero.panasonic.inflight.services.utils.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Holds no instance state; every member is static. The fields written by the latest renderSkin
 * call are therefore the ones every helper sees, including helpers run later from posted
 * Runnables.
 */
class SkinRenderer {

    /**
     * Main-thread handler, created on the first renderSkin call and kept for all later calls.
     * getImageResources posts through it, so calling that method before any render would find it
     * null.
     */
    private static Handler mHandler;
    private static final String TAG = SkinRenderer.class.getSimpleName();
    /**
     * Supplies the prebuilt player controls and receives the overlay and autohide timeouts. It is
     * reassigned on every renderSkin call, nested calls included.
     */
    private static CustomSkinView mCustomView;
    /**
     * Read only by getResolutionDependentInset, to look up the display density.
     */
    private static Context mContext;
    /**
     * Volley loader used for every bitmap request; it is also handed to SoundIndicatorView.
     */
    private static ImageLoader mImageLoader;
    /**
     * Prefix that getImageUrlScheme joins to relative image file names.
     */
    private static String mBaseUrl;

    /**
     * Volley's ImageLoader.get has to be called on the main thread, so the request is posted to
     * the main looper instead of being issued directly. When rendering itself runs on the main
     * thread, this defers each fetch until the current main-thread work finishes; the listener
     * receives the response after that.
     */
    protected static void getImageResources(final String imageUrl, final InFlightImageListener listener) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageLoader.get(imageUrl, listener);

            }
        });
    }

    /**
     * Any name containing "http" anywhere is treated as a complete URL and returned unchanged.
     * Otherwise the name is appended to mBaseUrl with no separator added, so a base ending in a
     * slash plus "play.png" yields that base followed by play.png. mBaseUrl must already be set by
     * renderSkin, and a null file name throws NullPointerException on contains.
     */
    protected static String getImageUrlScheme(String imageFileName){
    	String imageUrl;
    	if(imageFileName.contains("http") || imageFileName.contains("https")) {
    		imageUrl = imageFileName;
    	} else {
    		imageUrl = mBaseUrl.concat(imageFileName);
    	}
    	return imageUrl;
    }

    /**
     * Renders the direct children of widget into a new full-size RelativeLayout and returns it.
     * Each child goes through two stages: the switch picks or builds a view and applies
     * type-specific assets, then the shared block sizes, positions and backgrounds it before
     * adding it. Container types recurse with the same custom view, loader and base URL, so the
     * static fields keep their values through nested calls. playerId and avod are only passed on
     * to those nested calls.
     */
    protected static ViewGroup renderSkin(String playerId, final Widget widget, IAvod avod, final Context context, CustomSkinView customSkinView, final IJsCallbacks webview, ImageLoader imageLoader, String baseUrl) {
        Log.v(TAG, "Rendering skin.." + widget);
        /** Start timer **/
        long startTime = System.currentTimeMillis();

        // Stored before any child is processed, because getResolutionDependentInset reads mContext
        // while building scrub and volume bar tracks.
        mContext = context;

        mCustomView = customSkinView;

        mImageLoader = imageLoader;

        mBaseUrl = baseUrl;

        // Created only once; later renders and recursive calls reuse the same main-looper handler.
        if (mHandler == null) {

            mHandler = new Handler(Looper.getMainLooper());
        }


        /* Create a relative layout to add the skin widgets */
        final RelativeLayout parent = new RelativeLayout(context);
        // MATCH_PARENT on both axes, so the children's alignment rules and margins are measured
        // against the whole area the caller gives this layout.
        parent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Children are handled in list order, which is also their drawing order, since views added
        // later draw on top. An empty child list returns an empty layout.
        for (int i = 0; i < widget.getWidgets().size(); i++) {
            // Stays null for types the switch does not handle; such children skip the layout block
            // and only log a warning.
            View viewToAdd = null;

            switch (widget.getWidgets().get(i).getType()) {
                case PLAYBUTTON:

                    // The play button is prebuilt by CustomSkinView; here only its down-state
                    // image is fetched.
                    viewToAdd = mCustomView.getPlayButton();

                    // The listener is set up with both the view and the widget before
                    // getImageResources posts the request, so it is ready before any response can
                    // be delivered to it.
                    final InFlightImageListener playButtonListener = new InFlightImageListener(context);
                    playButtonListener.init(viewToAdd, widget.getWidgets().get(i));
                    // No type test guards this cast, so a play button's down asset must be an
                    // AssetBitmapFile. The stop, subtitle and soundtrack cases below test first
                    // instead.
                    getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetPlayButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), playButtonListener);

                    break;
                case PAUSE_BUTTON:

                    viewToAdd = mCustomView.getPauseButton();

                    final InFlightImageListener pauseButtonListener = new InFlightImageListener(context);
                    pauseButtonListener.init(viewToAdd, widget.getWidgets().get(i));

                    // Same unchecked cast as the play button: the pause button's down asset must
                    // be an AssetBitmapFile.
                    getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetPauseButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), pauseButtonListener);

                    break;
                case STOP_BUTTON:


                    // The stop button comes from CustomSkinView like the other transport controls.
                    viewToAdd = mCustomView.getStopButton();

                    // A stop button whose down asset is missing or not a bitmap keeps the look
                    // CustomSkinView gave it, and no request is made.
                    if (((WidgetStopButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() != null && ((WidgetStopButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() instanceof AssetBitmapFile) {
                        final InFlightImageListener stopListener = new InFlightImageListener(context);
                        stopListener.init(viewToAdd, widget.getWidgets().get(i));

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetStopButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), stopListener);
                    }

                    break;

                case SUBTITLE_BUTTON:


                    viewToAdd = mCustomView.getSubtitleButton();

                    // Same rule as the stop button: a fetch is posted only for a bitmap down
                    // asset.
                    if (((WidgetSubtitleButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() != null && ((WidgetSubtitleButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() instanceof AssetBitmapFile) {

                        final InFlightImageListener subtitleListener = new InFlightImageListener(context);
                        subtitleListener.init(viewToAdd, widget.getWidgets().get(i));

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetSubtitleButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), subtitleListener);
                    }

                    break;

                case SOUNDTRACK_BUTTON:


                    viewToAdd = mCustomView.getSoundTrackButton();
                    // Same rule again: the soundtrack button fetches only a bitmap down asset.
                    if (((WidgetSoundtrackButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() != null && ((WidgetSoundtrackButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() instanceof AssetBitmapFile) {

                        final InFlightImageListener soundtrackListener = new InFlightImageListener(context);
                        soundtrackListener.init(viewToAdd, widget.getWidgets().get(i));

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetSoundtrackButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), soundtrackListener);
                    }

                    break;

                case VOLUME_BAR:

                    // The volume bar and the scrub bar below share the same thumb logic, keyed on
                    // the type of the scrubber's disabled asset: gradient, bitmap or colour. Any
                    // other asset type leaves the thumb as CustomSkinView built it.
                    viewToAdd = mCustomView.getVolumeBar();
                    setSeekbarSplitTrack((SeekBar) viewToAdd);

                    ShapeDrawable rectShape = new ShapeDrawable(new RectShape());

                    // Gradient thumb: the asset's colours fill a two-slot array. A one-colour list
                    // leaves the second slot at 0, which is fully transparent.
                    if (((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetGradient) {

                        int[] colors = new int[2];

                        // Each colour is copied into its slot by index, so a third colour would
                        // index past the array and throw.
                        for (int k = 0; k < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColours().size(); k++) {
                            colors[k] = ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColours().get(k);
                        }
                        // TOP_BOTTOM is only the starting orientation; the asset's direction value
                        // is then passed to setGradientType.
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradient.setGradientType(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getDirection());
                        gradient.setShape(GradientDrawable.RECTANGLE);
                        // The scrubber width and height are strings parsed with Integer.parseInt,
                        // so non-numeric values throw NumberFormatException. The parsed numbers go
                        // through Utils.convertSizeToDeviceDependent to become the thumb's
                        // intrinsic size.
                        gradient.setSize(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()),context), Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()), context));

                        // Every radius in the list is converted, but only radii[0] is applied, as
                        // one radius for all four corners. A non-null list must therefore hold at
                        // least one entry.
                        if (((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii() != null) {
                            float[] radii = new float[((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().size()];
                            for (int radius = 0; radius < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().size(); radius++) {
                                radii[radius] = Utils.convertSizeToDeviceDependent(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().get(radius), context);
                            }
                            gradient.setCornerRadius(radii[0]);
                        }
                        LayerDrawable layer = new LayerDrawable(new Drawable[]
                                {
                                        rectShape,
                                        gradient
                                });
                        StateListDrawable stateDrawable = new StateListDrawable();

                        // For background with corner radii

                        stateDrawable.addState(new int[]
                                {
                                        android.R.attr.state_enabled
                                }, layer);
                        stateDrawable.addState(new int[]
                                {
                                        android.R.attr.state_pressed

                                }, layer);
                        stateDrawable.addState(new int[]{}, layer);

                        ((SeekBar)viewToAdd).setThumb(gradient);
                        ((SeekBar)viewToAdd).setThumbOffset(0);

                    }
                    else if (((WidgetVolumeBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetBitmapFile) {
                        // Bitmap thumb: no thumb is set directly here; the image is requested for
                        // a listener bound to the seek bar and its widget.
                        final InFlightImageListener volumeListener = new InFlightImageListener(context);
                        volumeListener.init(viewToAdd, widget.getWidgets().get(i));

                        if (((WidgetVolumeBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() != null && ((WidgetVolumeBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetBitmapFile) {
                            getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetVolumeBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getUrl()), volumeListener);
                        }
                    } else if (((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetColor) {

                        // Colour thumb: a positive top-left border makes the thumb an oval. Zero
                        // or less keeps the plain ShapeDrawable, which fills its bounds as a
                        // rectangle.
                        ShapeDrawable colorDrawable;

                        //make corner radius for slider
                        if (((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getTopLeftBorder() > 0) {
                            colorDrawable = new ShapeDrawable(new OvalShape());
                        } else {
                            colorDrawable = new ShapeDrawable();
                        }
                        colorDrawable.getPaint().setColor(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColor());
                        // The scrubber size overrides the intrinsic width and height only when the
                        // parsed value is positive; otherwise the ShapeDrawable keeps its default
                        // intrinsic size.
                        if (Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()) > 0) {
                            colorDrawable.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()),context));
                        }
                        if (Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()) > 0) {
                            colorDrawable.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()), context));
                        }
                        ((SeekBar)viewToAdd).setThumb(colorDrawable);
                        ((SeekBar)viewToAdd).setThumbOffset(0);
                    }

                    break;

                case CURRENT_TIME_LABEL:

                    // The three time labels are prebuilt TextViews. Gravity is always applied,
                    // while colour and size are applied only when the font asset is an
                    // AssetFontFormat.
                    viewToAdd = mCustomView.getCurrentTimeLabel();

                    ((TextView) viewToAdd).setGravity(((WidgetFont) widget.getWidgets().get(i)).getGravity());

                    if (((WidgetCurrentTimeLabel) widget.getWidgets().get(i)).getFontAsset() != null && ((WidgetCurrentTimeLabel) widget.getWidgets().get(i)).getFontAsset() instanceof AssetFontFormat) {

                        ((TextView) viewToAdd).setTextColor(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getColor());

                        ((TextView) viewToAdd).setTextSize(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getFontSize());
                    }

                    break;

                case REMAINING_TIME_LABEL:

                    // Handled exactly like the current time label.
                    viewToAdd = mCustomView.getRemainingTimeLabel();

                    ((TextView) viewToAdd).setGravity(((WidgetFont) widget.getWidgets().get(i)).getGravity());

                    if (((WidgetRemainingTimeLabel) widget.getWidgets().get(i)).getFontAsset() != null && ((WidgetRemainingTimeLabel) widget.getWidgets().get(i)).getFontAsset() instanceof AssetFontFormat) {

                        ((TextView) viewToAdd).setTextColor(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getColor());

                        ((TextView) viewToAdd).setTextSize(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getFontSize());
                    }

                    break;

                case DURATION_LABEL:

                    // Handled exactly like the other two time labels.
                    viewToAdd = mCustomView.getDurationTimeLabel();

                    ((TextView) viewToAdd).setGravity(((WidgetFont) widget.getWidgets().get(i)).getGravity());

                    if (((WidgetDurationLabel) widget.getWidgets().get(i)).getFontAsset() != null && ((WidgetDurationLabel) widget.getWidgets().get(i)).getFontAsset() instanceof AssetFontFormat) {

                        ((TextView) viewToAdd).setTextColor(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getColor());

                        ((TextView) viewToAdd).setTextSize(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getFontSize());
                    }


                    break;


                case FULLSCREEN_ENTER_BUTTON:

                    // For both fullscreen buttons a bitmap background asset takes precedence. The
                    // click-state down image is fetched only when there is no bitmap background,
                    // and with neither nothing is fetched.
                    viewToAdd = mCustomView.getFullScreenEntryButton();

                    final InFlightImageListener fullscreenEnterListener = new InFlightImageListener(context);
                    fullscreenEnterListener.init(viewToAdd, widget.getWidgets().get(i));


                    // The listener is created and initialised even when neither branch posts a
                    // request.
                    if (((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getBackgroundAsset() != null && ((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getBackgroundAsset() instanceof AssetBitmapFile) {

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getBackgroundAsset()).getUrl()), fullscreenEnterListener);
                    }
                    else if (((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getClickStates() != null && ((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() instanceof AssetBitmapFile){

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetFullScreenEnterButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), fullscreenEnterListener);
                    }
                    break;

                case FULLSCREEN_EXIT_BUTTON:

                    viewToAdd = mCustomView.getFullScreenExitButton();

                    final InFlightImageListener fullscreenExitListener = new InFlightImageListener(context);
                    fullscreenExitListener.init(viewToAdd, widget.getWidgets().get(i));


                    // Same precedence as the enter button: bitmap background first, then the
                    // click-state down image.
                    if (((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getBackgroundAsset() != null && ((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getBackgroundAsset() instanceof AssetBitmapFile){

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getBackgroundAsset()).getUrl()), fullscreenExitListener);
                    }
                    else if (((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getClickStates() != null && ((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() instanceof AssetBitmapFile) {

                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetFullScreenExitButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), fullscreenExitListener);
                    }
                    break;

                case NEXT_BUTTON:

                    // Next and previous, like play and pause, cast the down asset without testing
                    // it, so it must be an AssetBitmapFile.
                    viewToAdd = mCustomView.getNextButton();

                    final InFlightImageListener nextButtonListener = new InFlightImageListener(context);
                    nextButtonListener.init(viewToAdd, widget.getWidgets().get(i));

                    getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetNextButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), nextButtonListener);

                    break;

                case PREVIOUS_BUTTON:

                    viewToAdd = mCustomView.getPreviousButton();

                    final InFlightImageListener previousListener = new InFlightImageListener(context);
                    previousListener.init(viewToAdd, widget.getWidgets().get(i));

                    getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetPreviousButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), previousListener);

                    break;

                case BUFFERING_OVERLAY:


                    // Both overlays pass their fadeSteps string, parsed as an integer, to
                    // setOverlayTimeout. When a skin defines both, the one later in the child list
                    // makes the final call.
                    viewToAdd = mCustomView.getBufferingOverlayButton();
                    mCustomView.setOverlayTimeout(Integer.parseInt(((WidgetBufferingOverlay) widget.getWidgets().get(i)).getFadeSteps()));


                    break;

                case SOUND_INDICATOR:

                    // The indicator view is built from its widget and then receives the widget,
                    // loader, listener and base URL. A further fetch is posted only when the view
                    // then reports a non-null bitmap file.
                    viewToAdd = mCustomView.getSoundIndicatorView((WidgetSoundIndicator) widget.getWidgets().get(i));
                    final InFlightImageListener soundIndicatorListener = new InFlightImageListener(context);
                    soundIndicatorListener.init(viewToAdd, widget.getWidgets().get(i));

                    ((SoundIndicatorView)viewToAdd).setSoundIndicatorWidget((WidgetSoundIndicator) widget.getWidgets().get(i), mImageLoader, soundIndicatorListener, mBaseUrl);

                    if(((SoundIndicatorView)viewToAdd).getAssetBitMapFile()!=null){

                        ((SoundIndicatorView)viewToAdd).getAssetBitMapFile().getUrl();
                        getImageResources(getImageUrlScheme(((SoundIndicatorView)viewToAdd).getAssetBitMapFile().getUrl()), soundIndicatorListener);
                    }

                    break;

                case PLAY_BUTTON_OVERLAY:


                    viewToAdd = mCustomView.getPlayOverlayButton();
                    // Shares setOverlayTimeout with the buffering overlay; fadeSteps must parse as
                    // an integer.
                    mCustomView.setOverlayTimeout(Integer.parseInt(((WidgetPlayButtonOverlay) widget.getWidgets().get(i)).getFadeSteps()));

                    break;

                case SCRUB_BAR:

                    // Repeats the volume bar handling: the split track is turned off, then a thumb
                    // is chosen by the type of the disabled asset.
                    viewToAdd = mCustomView.getProgressBar();
                    setSeekbarSplitTrack((SeekBar) viewToAdd);

                    ShapeDrawable rect1Shape = new ShapeDrawable(new RectShape());

                    // Same two-slot colour array as the volume bar thumb, so at most two colours
                    // fit.
                    if (((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetGradient) {

                        int[] colors = new int[2];

                        for (int k = 0; k < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColours().size(); k++) {
                            colors[k] = ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColours().get(k);
                        }
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradient.setGradientType(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getDirection());
                        gradient.setShape(GradientDrawable.RECTANGLE);
                        // Parsed and converted exactly as for the volume bar thumb.
                        gradient.setSize(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()),context), Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()), context));

                        if (((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii() != null) {
                            float[] radii = new float[((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().size()];
                            for (int radius = 0; radius < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().size(); radius++) {
                                radii[radius] = Utils.convertSizeToDeviceDependent(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getCornerRadii().get(radius), context);
                            }
                            // Only the first converted radius is used, as a uniform corner radius.
                            gradient.setCornerRadius(radii[0]);
                        }
                        LayerDrawable layer = new LayerDrawable(new Drawable[]
                                {
                                        rect1Shape,
                                        gradient
                                });
                        StateListDrawable stateDrawable = new StateListDrawable();

                        // For background with corner radii

                        stateDrawable.addState(new int[]
                                {
                                        android.R.attr.state_enabled
                                }, layer);
                        stateDrawable.addState(new int[]
                                {
                                        android.R.attr.state_pressed

                                }, layer);
                        stateDrawable.addState(new int[]{}, layer);

                        ((SeekBar)viewToAdd).setThumb(gradient);
                        ((SeekBar)viewToAdd).setThumbOffset(0);
                    }

                    else if (((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetBitmapFile) {
                        // Bitmap thumb, requested through a listener exactly as for the volume
                        // bar.
                        final InFlightImageListener scrubListener = new InFlightImageListener(context);
                        scrubListener.init(viewToAdd, widget.getWidgets().get(i));
                        if (((WidgetScrubBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() != null && ((WidgetScrubBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetBitmapFile) {
                            getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetScrubBar) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getUrl()), scrubListener);
                        }
                    } else if (((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset() instanceof AssetColor) {

                        // An oval when the top-left border is positive, a rectangle otherwise;
                        // size applies only for positive parsed values.
                        ShapeDrawable colorDrawable;

                        //make corner radius for slider
                        if (((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getTopLeftBorder() > 0) {
                            colorDrawable = new ShapeDrawable(new OvalShape());
                        } else {
                            colorDrawable = new ShapeDrawable();
                        }
                        colorDrawable.getPaint().setColor(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getDisabledAsset()).getColor());
                        if (Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()) > 0) {
                            colorDrawable.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getWidth()), context));
                        }
                        if (Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()) > 0) {
                            colorDrawable.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getScrubber().getHeight()), context));
                        }
                        ((SeekBar)viewToAdd).setThumb(colorDrawable);
                        ((SeekBar)viewToAdd).setThumbOffset(0);
                    }

                    break;
                case HYPERLINK_BUTTON:

                    /**
                     * Create an anonymous implementation of OnClickListener
                     */
                    final Widget hyperlinkWidget = widget.getWidgets().get(i);

                    // Hyperlink buttons are created new for each render rather than taken from
                    // CustomSkinView.
                    viewToAdd = new ImageButton(context);

                    // The widget is captured in a final local so the click handler can read its
                    // URL later. Each tap passes that URL to IJsCallbacks.loadHyperlinkUrl.
                    viewToAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            webview.loadHyperlinkUrl(((WidgetHyperlinkButton) hyperlinkWidget).getUrl());

                        }
                    });

                    // The cast sits inside the null test, so a down asset that is neither null nor
                    // an AssetBitmapFile throws ClassCastException here. A null asset simply skips
                    // the image fetch.
                    if ((AssetBitmapFile) ((WidgetHyperlinkButton) widget.getWidgets().get(i)).getClickStates().getDownAsset() != null) {
                        final InFlightImageListener hyperLinkListener = new InFlightImageListener(context);
                        hyperLinkListener.init(viewToAdd, widget.getWidgets().get(i));


                        getImageResources(getImageUrlScheme(((AssetBitmapFile) ((WidgetHyperlinkButton) widget.getWidgets().get(i)).getClickStates().getDownAsset()).getUrl()), hyperLinkListener);
                    }
                    break;

                case LABEL:

                    // Free labels are new TextViews that show the widget's text.
                    viewToAdd = new TextView(context);

                    ((TextView) viewToAdd).setGravity(((WidgetFont) widget.getWidgets().get(i)).getGravity());

                    ((TextView) viewToAdd).setText(((WidgetLabel) widget.getWidgets().get(i)).getText());

                    // With a font asset, setTextSize uses scaled pixels at two below the given
                    // font size, so 14 becomes 12, and the system serif face.
                    if (((WidgetLabel) widget.getWidgets().get(i)).getFontAsset() != null && ((WidgetLabel) widget.getWidgets().get(i)).getFontAsset() instanceof AssetFontFormat) {

                        ((TextView) viewToAdd).setTextColor(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getColor());

                        ((TextView) viewToAdd).setTextSize(((WidgetFont) widget.getWidgets().get(i)).getFontAsset().getFontSize() - 2);

                        ((TextView) viewToAdd).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                    }
                    break;

                case BORDER:

                    // A border is an empty TextView whose look comes only from its background.
                    // Non-bitmap backgrounds are left to the shared background step below.
                    viewToAdd = new TextView(context);

                    if (widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {
                        final InFlightImageListener borderListener = new InFlightImageListener(context);
                        borderListener.init(viewToAdd, widget.getWidgets().get(i));

                        if (widget.getWidgets().get(i).getBackgroundAsset() != null && widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {
                            getImageResources(getImageUrlScheme(((AssetBitmapFile) widget.getWidgets().get(i).getBackgroundAsset()).getUrl()), borderListener);
                        }
                    }

                    break;

                case WIDGET:

                    // A container with children becomes a RelativeLayout holding the recursively
                    // rendered subtree, so its children are placed relative to that container. An
                    // empty container becomes a plain View shown only through its background.
                    if (widget.getWidgets().get(i).getWidgets().size() > 0) {
                        viewToAdd = new RelativeLayout(context);

                        ((RelativeLayout) viewToAdd).addView(renderSkin(playerId, widget.getWidgets().get(i), avod, context, mCustomView, webview, mImageLoader, mBaseUrl));
                    } else if (widget.getWidgets().get(i).getWidgets().size() == 0) {
                        viewToAdd = new View(context);

                        if (widget.getWidgets().get(i).getBackgroundAsset() != null && widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {
                            // The leaf view is set to GONE before its bitmap background is
                            // requested.
                            viewToAdd.setVisibility(View.GONE);
                            final InFlightImageListener borderListener = new InFlightImageListener(context);
                            borderListener.init(viewToAdd, widget.getWidgets().get(i));

                            if (widget.getWidgets().get(i).getBackgroundAsset() != null && widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {
                                getImageResources(getImageUrlScheme(((AssetBitmapFile) widget.getWidgets().get(i).getBackgroundAsset()).getUrl()), borderListener);
                            }

                        } else if (widget.getWidgets().get(i).getBackgroundAsset() != null && widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetColor) {
                            // A colour background is applied at once as a ColorDrawable.
                            ColorDrawable colorDrawable = new ColorDrawable(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getColor());

                            if (colorDrawable != null) {
                                setBackDrawable(viewToAdd, colorDrawable);
                            }

                        }
                        // Only leaf containers forward their autohide delay, and the string must
                        // parse as an integer. Each leaf that has a delay calls
                        // setWidgetAutohideDelay again.
                        if (widget.getWidgets().get(i).getWidgetAutohideDelay() != null) {
                            mCustomView.setWidgetAutohideDelay(Integer.parseInt(widget.getWidgets().get(i).getWidgetAutohideDelay()));
                        }
                    }

                    break;
                case AUTOHIDE:
                    // AUTOHIDE always wraps a recursive render, even of an empty child list. It
                    // also passes its delay string to setAutohideDelay, where a null or
                    // non-numeric value throws.
                    viewToAdd = new RelativeLayout(context);
                    ((RelativeLayout) viewToAdd).addView(renderSkin(playerId, widget.getWidgets().get(i), avod, context, mCustomView, webview, mImageLoader, mBaseUrl));

                    mCustomView.setAutohideDelay(Integer.parseInt((((WidgetAutoHide) widget.getWidgets().get(i)).getAutohideDelay())));

                    break;

                // Unknown types leave viewToAdd null.
                default:

                    break;
            }


            if (viewToAdd != null) {
                int width;
                // A negative width or height means unset and starts as MATCH_PARENT. These sizes
                // are provisional, because the width and height of the params are reassigned
                // below.
                if (widget.getWidgets().get(i).getWidth() > -1) {
                    width = Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getWidth(),context);
                } else {
                    width = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                int height;
                if (widget.getWidgets().get(i).getHeight() > -1) {
                    height = Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getHeight(), context);
                } else {
                    height = RelativeLayout.LayoutParams.MATCH_PARENT;
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

                // Logs the widget's raw geometry, before any device-dependent conversion.
                Log.i(TAG, "Widget:" + widget.getWidgets().get(i).getType() + " " + "Before Setting layout height: " + widget.getWidgets().get(i).getHeight() + ", width: " + widget.getWidgets().get(i).getWidth() + ", Top: " + widget.getWidgets().get(i).getTop() + ", Left: " + widget.getWidgets().get(i).getLeft() + ", Right: " + widget.getWidgets().get(i).getRight() + ", Bottom: " + widget.getWidgets().get(i).getBottom() + ", percent width" + widget.getWidgets().get(i).getPercentWidth() + ", percent height: " + widget.getWidgets().get(i).getPercentHeight() + ", paddingTop" + widget.getWidgets().get(i).getPaddingTop() + ", paddingLeft: " + widget.getWidgets().get(i).getPaddingLeft() + ", paddingRight: " + widget.getWidgets().get(i).getPaddingRight() + ", paddingBottom: " + widget.getWidgets().get(i).getPaddingBottom() + ", Background Asset: " + widget.getWidgets().get(i).getBackgroundAsset() + " , accessibilityLabel " + widget.getWidgets().get(i).getAccessibilityLabel() + " horizontal alignment " + widget.getWidgets().get(i).getHorAlignment() + " Vertical alignment " + widget.getWidgets().get(i).getVerticalAlignment());

                // Only positive margins are converted to device-dependent sizes. Zero or negative
                // values become 0, so a margin never moves a widget outward past its parent's
                // edge.
                layoutParams.setMargins(widget.getWidgets().get(i).getLeft() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getLeft(),context) : 0, widget.getWidgets().get(i).getTop() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getTop(), context) : 0, widget.getWidgets().get(i).getRight() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getRight(), context) : 0, widget.getWidgets().get(i).getBottom() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getBottom(), context) : 0);
                // Padding follows the same rule as margins: positive values are converted and
                // anything else becomes 0.
                viewToAdd.setPadding(widget.getWidgets().get(i).getPaddingLeft() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getPaddingLeft(), context) : 0, widget.getWidgets().get(i).getPaddingTop() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getPaddingTop(),context) : 0, widget.getWidgets().get(i).getPaddingRight() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getPaddingRight(),context) : 0, widget.getWidgets().get(i).getPaddingBottom() > 0 ? Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getPaddingBottom(), context) : 0);
                // The accessibility label becomes the view's content description for screen
                // readers.
                viewToAdd.setContentDescription(widget.getWidgets().get(i).getAccessibilityLabel());

                // An unset or unmatched horizontal alignment adds no rule, which leaves the view
                // at the parent's left edge, RelativeLayout's default.
                if (widget.getWidgets().get(i).getHorAlignment() == Widget.HORIZONTAL_ALIGNMENT.LEFT) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (widget.getWidgets().get(i).getHorAlignment() == Widget.HORIZONTAL_ALIGNMENT.RIGHT) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (widget.getWidgets().get(i).getHorAlignment() == Widget.HORIZONTAL_ALIGNMENT.CENTRE) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                // Vertical alignment differs: anything other than TOP or BOTTOM, an unset value
                // included, centres the view vertically.
                if (widget.getWidgets().get(i).getVerticalAlignment() == Widget.VERTICAL_ALIGNMENT.TOP) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (widget.getWidgets().get(i).getVerticalAlignment() == Widget.VERTICAL_ALIGNMENT.BOTTOM) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (widget.getWidgets().get(i).getVerticalAlignment() == Widget.VERTICAL_ALIGNMENT.CENTRE) {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }

                // Final width, in order of precedence: a positive percent width fills the parent;
                // else a positive width is converted; else positive left and right margins
                // together stretch the view between them; else it wraps its content. Example:
                // width -1 with left and right of 10 gives MATCH_PARENT inside two converted
                // 10-unit margins. Width 0 without margins gives WRAP_CONTENT.
                if (widget.getWidgets().get(i).getPercentWidth() > 0) {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                } else if (widget.getWidgets().get(i).getWidth() > 0) {
                    layoutParams.width = Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getWidth(), context);
                } else if (widget.getWidgets().get(i).getLeft() > 0 && widget.getWidgets().get(i).getRight() > 0) {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                }

                // Height uses the same precedence with percent height, height, and top and bottom
                // margins. Example: height -1 with top 5 and bottom 5 fills the parent between
                // those margins.
                if (widget.getWidgets().get(i).getPercentHeight() > 0) {
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                } else if (widget.getWidgets().get(i).getHeight() > 0) {
                    layoutParams.height = Utils.convertSizeToDeviceDependent(widget.getWidgets().get(i).getHeight(), context);
                } else if (widget.getWidgets().get(i).getTop() > 0 && widget.getWidgets().get(i).getBottom() > 0) {
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                }

                // Background assets are applied after the type-specific step, so a background set
                // here replaces one set in the switch.
                if (widget.getWidgets().get(i).getBackgroundAsset() != null) {
                    if (widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {

                        // Bitmap backgrounds are fetched asynchronously through a listener bound
                        // to this view.
                        final InFlightImageListener imageListener = new InFlightImageListener(context);
                        imageListener.init(viewToAdd, widget.getWidgets().get(i));

                        if (widget.getWidgets().get(i).getBackgroundAsset() != null && widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetBitmapFile) {

                            getImageResources(getImageUrlScheme(((AssetBitmapFile) widget.getWidgets().get(i).getBackgroundAsset()).getUrl()), imageListener);
                        }

                    } else if (widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetColor) {

                        ShapeDrawable colorDrawable;
                        // Colour background: a rectangle ShapeDrawable painted in the asset's
                        // colour.
                        colorDrawable = new ShapeDrawable();

                        colorDrawable.getPaint().setColor(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getColor());

                        // A positive top-left border sets a CornerPathEffect with that converted
                        // radius, which rounds the corners of the drawn rectangle.
                        if (((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getTopLeftBorder() > 0) {
                            colorDrawable.getPaint().setPathEffect(new CornerPathEffect(Utils.convertSizeToDeviceDependent(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getTopLeftBorder(), context)));
                        }

                        // Intrinsic width and height are set only for positive asset sizes.
                        if (((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getWidth() > 0) {
                            colorDrawable.setIntrinsicWidth(Utils.convertSizeToDeviceDependent(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getWidth(),context));
                        }
                        if (((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getHeight() > 0) {
                            colorDrawable.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getHeight(),context));
                        }

                        //make view of size which is set by w and h here.
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Utils.convertSizeToDeviceDependent(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getWidth(),context), Utils.convertSizeToDeviceDependent(((AssetColor) widget.getWidgets().get(i).getBackgroundAsset()).getHeight(),context));

                        viewToAdd.setLayoutParams(lp);

                        if (colorDrawable != null) {
                            setBackDrawable(viewToAdd, colorDrawable);
                        }

                    } else if (widget.getWidgets().get(i).getBackgroundAsset() instanceof AssetGradient) {
                        //As we get more gradients create them here.

                        int[] colors = new int[2];

                        // Gradient background: the same two-slot colour array as the thumbs, so at
                        // most two colours fit.
                        for (int k = 0; k < ((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getColours().size(); k++) {
                            colors[k] = ((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getColours().get(k);
                        }
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradient.setGradientType(((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getDirection());

                        // These radii are used as given, without device-dependent conversion, and
                        // only the first one is applied to every corner.
                        if (((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getCornerRadii() != null) {
                            float[] radii = new float[((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getCornerRadii().size()];
                            for (int radius = 0; radius < ((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getCornerRadii().size(); radius++) {
                                radii[radius] = ((AssetGradient) widget.getWidgets().get(i).getBackgroundAsset()).getCornerRadii().get(radius);
                            }
                            gradient.setCornerRadius(radii[0]);
                        }
                        if (gradient != null) {
                            setBackDrawable(viewToAdd, gradient);
                        }
                    }

                    // Scrub and volume bars get a custom progress drawable here, but only when the
                    // widget also has a background asset. This block sits inside the background
                    // null test.
                    if ((widget.getWidgets().get(i).getType() == Widget.WIDGET_TYPE.VOLUME_BAR || widget.getWidgets().get(i).getType() == Widget.WIDGET_TYPE.SCRUB_BAR)) {
                        Drawable trackDrawable = null;
                        Drawable progressDrawable = null;

                        // Colour track: a rectangle in the asset's colour with corners rounded by
                        // the raw, unconverted top-left border value. Its height is parsed from
                        // the track height string and then converted.
                        if (((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset() instanceof AssetColor) {
                            trackDrawable = new ShapeDrawable();
                            ((ShapeDrawable) trackDrawable).getPaint().setColor(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getColor(1));
                            ((ShapeDrawable) trackDrawable).getPaint().setPathEffect(new CornerPathEffect(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getTopLeftBorder()));
                            ((ShapeDrawable) trackDrawable).setIntrinsicHeight(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getTrackHeight()), context));
                        } else if (((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset() instanceof AssetGradient) {
                            ShapeDrawable trackShape = new ShapeDrawable(new RectShape());
                            trackShape.getPaint().setColor(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getColours().get((0)));
                            trackShape.setIntrinsicHeight(Utils.convertSizeToDeviceDependent(Integer.parseInt(((WidgetScrubbable) widget.getWidgets().get(i)).getTrackHeight()), context));
                            // The track gradient uses the same two-slot colour array.
                            int[] colors = new int[2];
                            for (int k = 0; k < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getColours().size(); k++) {
                                colors[k] = ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getColours().get(k);
                            }
                            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                            gradient.setShape(GradientDrawable.RECTANGLE);
                            gradient.setGradientType(((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getDirection());
                            if (((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getCornerRadii() != null) {
                                float[] radii = new float[((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getCornerRadii().size()];
                                for (int radius = 0; radius < ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getCornerRadii().size(); radius++) {
                                    radii[radius] = ((AssetGradient) ((WidgetScrubbable) widget.getWidgets().get(i)).getTrackAsset()).getCornerRadii().get(radius);
                                }
                                // The first radius is truncated to an int, converted, and applied
                                // to all four corners.
                                gradient.setCornerRadius(Utils.convertSizeToDeviceDependent((int)radii[0], context));
                            }
                            // Later layers draw on top, so the gradient is painted over the
                            // solid rectangle in the first gradient colour.
                            trackDrawable = new LayerDrawable(new Drawable[]
                                    {
                                            trackShape,
                                            gradient
                                    });
                        }

                        // Only a colour progress asset is supported. Unlike the colour track, its
                        // corner radius is converted to a device-dependent size.
                        if (((WidgetScrubbable) widget.getWidgets().get(i)).getProgressAsset() instanceof AssetColor) {
                            progressDrawable = new ShapeDrawable();
                            ((ShapeDrawable) progressDrawable).getPaint().setColor(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getProgressAsset()).getColor(1));
                            ((ShapeDrawable) progressDrawable).getPaint().setPathEffect(new CornerPathEffect(Utils.convertSizeToDeviceDependent(((AssetColor) ((WidgetScrubbable) widget.getWidgets().get(i)).getProgressAsset()).getTopLeftBorder(),context)));
                        }

                        // The progress drawable is replaced only when both parts were built;
                        // otherwise the seek bar keeps the one it already had.
                        if (progressDrawable != null && trackDrawable != null) {

                            // The clip layer shows a left-anchored share of the progress fill. The
                            // level SeekBar sets on its progress drawable passes to every layer,
                            // so at level 3000 of 10000, i.e. 30 percent progress, the left 30
                            // percent is drawn.
                            ClipDrawable clipped = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                            // The track is inset on all four sides by
                            // getResolutionDependentInset's value, passed through
                            // Utils.convertPixelsToDp. The clip layer is not inset, so the
                            // progress fill extends past the track's edges by that amount.
                            InsetDrawable inset = new InsetDrawable(trackDrawable, Utils.convertPixelsToDp(getResolutionDependentInset(), context));
                            Drawable drawarray[] = new Drawable[2];
                            // Track first and progress second, so the fill draws over the track.
                            drawarray[0] = inset;
                            drawarray[1] = clipped;
                            LayerDrawable layerdrawable = null;
                            layerdrawable = new LayerDrawable(drawarray);
                            ((SeekBar) viewToAdd).setProgressDrawable(layerdrawable);
                        }
                    }
                }
                Log.v(TAG, "Adding to parent... " + parent + ", with children.." + parent.getChildCount());
                // A view that already has a parent is detached first, because addView throws
                // IllegalStateException for such a child. The layoutParams built above are
                // attached with it.
                if (viewToAdd.getParent() != null) {
                    ((ViewGroup) viewToAdd.getParent()).removeView(viewToAdd);
                }
                parent.addView(viewToAdd, layoutParams);
                // Each added view requests focus in turn as it is attached.
                viewToAdd.requestFocus();
            }
            else{

                // Reached for types the switch leaves without a view, including the default case.
                Log.w(TAG,"View to add was null, an error has occured");
            }
        }

        Log.v(TAG, "Rendering returning view... " + parent + ", with children.." + parent.getChildCount());
        // The elapsed time covers building views only; the image fetches posted above complete
        // later.
        Log.i(TAG, "Rendering view time... " + (System.currentTimeMillis() - startTime));
        return parent;
    }

    /**
     * setSplitTrack exists only from API 21, hence the version guard and lint suppression. Passing
     * false draws the track as one piece under the thumb instead of leaving a gap around it.
     */
    @SuppressLint("NewApi")
    private static void setSeekbarSplitTrack(SeekBar seekBar){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setSplitTrack(false);
        }
    }

    /**
     * View.setBackground exists from API 16. Older versions fall back to the deprecated
     * setBackgroundDrawable, which sets the same background.
     */
    @SuppressLint("NewApi")
    private static void setBackDrawable(View viewToAdd, Drawable backgroundDrawable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            viewToAdd.setBackground(backgroundDrawable);
        }
        else
        {
            viewToAdd.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Returns 20 on API 21 and later, or 8 before it, for densities of DENSITY_XHIGH (320 dpi) and
     * above. All other densities, including those below DENSITY_LOW that reach the default branch,
     * return 1; the lower branches only log. Example: a 480 dpi screen on API 23 gives 20.
     * mContext must already be set by renderSkin.
     */
    private static int getResolutionDependentInset(){


        int insetHeight = 1;
        int density= DeviceInfo.getDisplayMetrics(mContext).densityDpi;

        if(density>= DisplayMetrics.DENSITY_LOW && density<DisplayMetrics.DENSITY_MEDIUM){
            Log.v(TAG, "LOW - MEDIUM");
        }
        else if(density>=DisplayMetrics.DENSITY_MEDIUM && density<DisplayMetrics.DENSITY_HIGH){
            Log.v(TAG, "MEDIUM - HIGH");
        }
        else if(density>=DisplayMetrics.DENSITY_HIGH && density<DisplayMetrics.DENSITY_XHIGH){
            Log.v(TAG, "HIGH - XHDPI");
        }
        else if(density>=DisplayMetrics.DENSITY_XHIGH && density<DisplayMetrics.DENSITY_XXHIGH){
            Log.v(TAG, "XHDPI - XXHDPI");
            insetHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 20 : 8;
        }
        else if(density>=DisplayMetrics.DENSITY_XXHIGH && density<DisplayMetrics.DENSITY_XXXHIGH){
            Log.v(TAG, "XXHDPI - XXXHDPI");
            insetHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 20 : 8;
        }
        else if(density>=DisplayMetrics.DENSITY_XXXHIGH){
            Log.v(TAG, "XXXHDPI and more");
            insetHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 20 : 8;
        }

        else{
            Log.v(TAG, "default");
        }


        return  insetHeight;
    }


}
