/*
 * Converts skin JSON into model objects: a named asset list from the top-level assets object, and
 * a widget tree from a widgets array. parseAssets runs first, because parseWidgets resolves every
 * asset reference by name against the list it returns, through SkinManager.getAsset. Both methods
 * pick a concrete class from a case-insensitive type string and copy fields from the JSON. Both
 * return null instead of a partial result when any JSONException occurs. parseWidgets calls itself
 * on nested widgets arrays to build children.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinParser {
    private static final String TAG = SkinParser.class.getSimpleName();

    public SkinParser(){

    }

    /**
     * Iterates the keys of the assets object and uses each key as the asset's name. Types
     * bitmapFile, gradient, color and fontFormat are recognised; any other type is logged and
     * skipped. A missing required key in any asset, or a missing assets object, makes the whole
     * result null.
     */
    public ArrayList<BaseAsset> parseAssets(String jsonSkinString){
        ArrayList<BaseAsset> assets = new ArrayList<BaseAsset>();
        Log.v(TAG, "Skinjson in parseAssets"+jsonSkinString);
        try {
            JSONObject skin = new JSONObject(jsonSkinString);

            JSONObject assetsObjects = skin.getJSONObject("assets");
            Log.v(TAG, "asset keys: " + assetsObjects.names());

            // org.json's names() returns null for an empty object, so an empty assets object
            // yields an empty list instead of throwing.
            if(assetsObjects.names()!=null){

                for(int i = 0; i < assetsObjects.names().length(); i++){

                    JSONObject assetObj = assetsObjects.getJSONObject( assetsObjects.names().getString(i));
                    if(assetObj.getString("type").equalsIgnoreCase("bitmapFile")){

                        AssetBitmapFile bitmapAsset = new AssetBitmapFile();
                        bitmapAsset.setName(assetsObjects.names().getString(i));
                        Log.v(TAG, "Bitmap Asset: "  + "background Asset = " + bitmapAsset.getName() + ", "  + "url" + " = " + assetObj.getString("url"));
                        bitmapAsset.setUrl(assetObj.getString("url"));
                        // clip must hold at least four integers; a shorter array throws and
                        // discards every asset parsed so far.
                        if(assetObj.has("clip")){
                            bitmapAsset.setClipLeft(assetObj.getJSONArray("clip").getInt(0));
                            bitmapAsset.setClipTop(assetObj.getJSONArray("clip").getInt(1));
                            bitmapAsset.setClipWidth(assetObj.getJSONArray("clip").getInt(2));
                            bitmapAsset.setClipHeight(assetObj.getJSONArray("clip").getInt(3));                             // params: left, top, width, height
                        }
                        assets.add(bitmapAsset);
                    }

                    else if(assetObj.getString("type").equalsIgnoreCase("gradient")){
                        AssetGradient gradientAsset = new AssetGradient();
                        gradientAsset.setName(assetsObjects.names().getString(i));
                        Log.v(TAG, "Gradient Asset: " + "background Asset = " + gradientAsset.getName() + ", " + "ratios");
                        // ratios is optional; when present each entry must be readable as an int,
                        // so [0, 255] becomes the list 0, 255.
                        if(assetObj.has("ratios")) {
                            JSONArray assetsRatio = assetObj.getJSONArray("ratios");

                            List<Integer> ratios = new ArrayList<Integer>();
                            for (int j = 0; j < assetsRatio.length(); j++)
                                ratios.add(assetsRatio.getInt(j));
                            gradientAsset.setRatios(ratios);
                        }
                        Log.v(TAG, "Gradient Asset: " + "background Asset = " + gradientAsset.getName() + ", " +
                                "direction" + " = " + assetObj.getString("direction"));
                        // direction, degrees and colors are required for gradients. A gradient
                        // lacking any of them fails the whole parse.
                        gradientAsset.setDirection(assetObj.getString("direction"));
                        Log.v(TAG, "Gradient Asset: " + "background Asset = " + gradientAsset.getName() + ", " +
                                "degrees" + " = " + assetObj.getString("degrees"));
                        // getInt accepts a number or a numeric string, so both 90 and "90" give
                        // 90.
                        gradientAsset.setDegrees(assetObj.getInt("degrees"));
                        Log.v(TAG, "Gradient Asset: " + "background Asset = " + gradientAsset.getName() + ", " +
                                "colors" + " = " + assetObj.getString("colors"));
                        JSONArray colorArray= assetObj.getJSONArray("colors");

                        List<String> colors = new ArrayList<String>();
                        for(int j = 0; j < colorArray.length(); j++)
                            colors.add(colorArray.getString(j));
                        gradientAsset.setColors(colors);

                        // Radii are copied in array order with no length check, unlike the color
                        // asset below, which reads exactly four corners.
                        if(assetObj.has("borderRadius")){
                            Log.v(TAG, "Gradient Asset: " + "background Asset = " + gradientAsset.getName() + ", " +
                                    "borderRadius" + " = " + gradientAsset.getCornerRadii());
                            JSONArray borderRadius =  assetObj.getJSONArray("borderRadius");
                            List<Integer> cornerRadii = new ArrayList<Integer>();
                            for(int j = 0; j<  borderRadius.length(); j++)
                                cornerRadii.add(borderRadius.getInt(j));
                            gradientAsset.setCornerRadii(cornerRadii);
                        }
                        Log.v(TAG, "Gradient Asset: " +
                                "background Asset = " + gradientAsset.getName() + ", " +
                                "colors" + " = " + gradientAsset.getColours() + ", "+
                                "direction" + " = " + gradientAsset.getDirection() + ", " +
                                "borderRadius" + " = " + gradientAsset.getCornerRadii());

                        assets.add(gradientAsset);

                    }
                    else if (assetObj.getString("type").equalsIgnoreCase("color")){

                        AssetColor colorAsset = new AssetColor();
                        colorAsset.setName(assetsObjects.names().getString(i));
                        Log.v(TAG, "Color Asset: " + "background Asset = " + colorAsset.getName() + ", " +
                                "color" + " = " + assetObj.getString("color"));
                        colorAsset.setColor(assetObj.getString("color"));
                        // alpha is read as a string and converted, so a missing key gives 1.0 and
                        // "0.5" or 0.5 gives 0.5. A non-numeric value throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        colorAsset.setAlpha(Float.valueOf(assetObj.optString("alpha", "1")));

                        // Requires at least four entries. The JSON order is top-left, top-right,
                        // bottom-right, bottom-left.
                        if(assetObj.has("borderRadius")){
                            colorAsset.setTopLeftBorder(assetObj.getJSONArray("borderRadius").getInt(0));                            // top-left
                            colorAsset.setTopRightBorder(assetObj.getJSONArray("borderRadius").getInt(1));                            // top-right
                            colorAsset.setBottomRightBorder(assetObj.getJSONArray("borderRadius").getInt(2));                            // bottom-right
                            colorAsset.setBottomLeftBorder(assetObj.getJSONArray("borderRadius").getInt(3));                            // bottom-left
                        }
                        if(assetObj.has("width"))
                            colorAsset.setWidth(assetObj.getInt("width"));
                        if(assetObj.has("height"))
                            colorAsset.setHeight(assetObj.getInt("height"));
                        assets.add(colorAsset);
                    }

                    else if(assetObj.getString("type").equalsIgnoreCase("fontFormat")){

                        AssetFontFormat fontAsset = new AssetFontFormat();
                        fontAsset.setName(assetsObjects.names().getString(i));
                        Log.v(TAG, "Font Asset: " + "background Asset = " + fontAsset.getName() + ", " +
                                "font" + " = " + assetObj.getString("font"));
                        fontAsset.setFont(assetObj.getString("font"));
                        // fontSize goes through getString and Integer.valueOf, so 14 or "14" gives
                        // 14. A fractional value such as 14.5 becomes "14.5" and throws
                        // NumberFormatException out of this method.
                        fontAsset.setFontSize(Integer.valueOf(assetObj.getString("fontSize")));
                        // Font color falls back to black when absent.
                        fontAsset.setColor(assetObj.optString("color", "#000000"));

                        assets.add(fontAsset);
                    }
                    else {
                        Log.e(TAG, "Unrecognised asset type: " + assetObj.getString("type"));
                    }

                }

            }

        }catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error discards the assets already collected, so callers get null and not a
            // partial list.
            assets = null;
        }
        return assets;
    }

    /**
     * Builds one Widget per element of the JSON array, in array order. Type-specific fields are
     * filled first, then capability-specific fields via instanceof, then child widgets, geometry,
     * padding and background. Asset names are resolved against the supplied list; a name with no
     * match becomes a null asset rather than an error.
     */
    public ArrayList<Widget> parseWidgets(String playerId, String widgetsJson, ArrayList<BaseAsset> assets) {
        ArrayList<Widget> widgets = new ArrayList<Widget>();

        try {

            JSONArray widgetArray = new JSONArray(widgetsJson);
            Log.v(TAG, "widget keys: " + widgetArray.length());
            Log.v(TAG, "Asset keys: " + widgetArray.length());

            for(int k = 0; k < widgetArray.length(); k++){
                JSONObject widgetObj = widgetArray.getJSONObject(k);

                Widget widget = null;
                // A missing type is treated as a plain widget.
                String widgetType = widgetObj.optString("type", "widget");

                if(widgetType.equalsIgnoreCase("widget")){
                    widget = new Widget();
                    // Plain widgets get an autohide delay string, defaulting to "3", through the
                    // Widget base setter.
                    widget.setWidgetAutohideDelay(widgetObj.optString("delay", "3"));

                }
                else if(widgetType.equalsIgnoreCase("autoHideWidget")){
                    widget = new WidgetAutoHide();
                    ((WidgetAutoHide) widget).setAutohideDelay(widgetObj.optString("delay", "3"));
                }

                else if(widgetType.equalsIgnoreCase("scrubBar")){
                    widget = new WidgetScrubBar();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Scrub Bar"));

                }
                else if(widgetType.equalsIgnoreCase("hyperlinkbutton")){
                    widget = new WidgetHyperlinkButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Hyperlink"));
                    ((WidgetHyperlinkButton) widget).setUrl(widgetObj.optString("url"));
                }

                else if(widgetType.equalsIgnoreCase("playButton")){
                    widget = new WidgetPlayButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Play"));

                }
                else if(widgetType.equalsIgnoreCase("pauseButton")){
                    widget = new WidgetPauseButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Pause"));

                }
                else if(widgetType.equalsIgnoreCase("nextButton")){
                    widget = new WidgetNextButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Next"));

                }
                else if(widgetType.equalsIgnoreCase("previousButton")){
                    widget = new WidgetPreviousButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Previous"));

                }
                else if(widgetType.equalsIgnoreCase("stopButton")){
                    widget = new WidgetStopButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Stop"));

                }
                else if(widgetType.equalsIgnoreCase("fullScreenEnterButton")){
                    widget = new WidgetFullScreenEnterButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Enter FullScreen"));

                }
                else if(widgetType.equalsIgnoreCase("fullScreenExitButton")){
                    widget = new WidgetFullScreenExitButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel","Exit FullScreen"));

                }

                else if(widgetType.equalsIgnoreCase("currentTimeLabel")){
                    widget = new WidgetCurrentTimeLabel();
                    ((WidgetCurrentTimeLabel) widget).setFontAsset((AssetFontFormat)SkinManager.getAsset(widgetObj.optString("fontAsset"), assets));

                }

                else if(widgetType.equalsIgnoreCase("remainingTimeLabel")){
                    widget = new WidgetRemainingTimeLabel();
                    ((WidgetRemainingTimeLabel) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObj.optString("fontAsset"), assets));
                }

                else if(widgetType.equalsIgnoreCase("label")){
                    widget = new WidgetLabel();
                    ((WidgetLabel) widget).setText(widgetObj.optString("text"));
                    ((WidgetLabel) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObj.optString("fontAsset"), assets));
                }

                else if(widgetType.equalsIgnoreCase("durationLabel")){
                    widget = new WidgetDurationLabel();
                    ((WidgetDurationLabel) widget).setFontAsset((AssetFontFormat)SkinManager.getAsset(widgetObj.optString("fontAsset"), assets));
                }

                else if(widgetType.equalsIgnoreCase("soundIndicator")){
                    widget = new WidgetSoundIndicator();
                    // Each level name is resolved independently, and unknown names add null
                    // entries. For example, levels ["a","x","b"] with only a and b defined gives
                    // a, null, b, so list positions still match the JSON indices.
                    if(widgetObj.has("levels")){

                        ArrayList<BaseAsset> soundIndLevel = new ArrayList<BaseAsset>();
                        JSONArray levels = widgetObj.getJSONArray("levels");
                        for(int i = 0; i < levels.length(); i++){
                            soundIndLevel.add(SkinManager.getAsset(levels.getString(i), assets));
                        }

                        ((WidgetSoundIndicator) widget).setLevels(soundIndLevel);
                    }
                }

                else if(widgetType.equalsIgnoreCase("volumeBar")){
                    widget = new WidgetVolumeBar();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Volume Bar"));

                }

                else if(widgetType.equalsIgnoreCase("SubtitleButton")){
                    widget = new WidgetSubtitleButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Subtitle"));

                }
                else if(widgetType.equalsIgnoreCase("SoundtrackButton")){
                    widget = new WidgetSoundtrackButton();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Soundtracks"));

                }
                else if(widgetType.equalsIgnoreCase("bufferingOverlay")){
                    widget = new WidgetBufferingOverlay();
                    ((WidgetBufferingOverlay) widget).setFadeSteps(widgetObj.optString("fadeSteps"));
                    ((WidgetBufferingOverlay) widget).setIndex(widgetObj.optString("index"));

                }

                else if(widgetType.equalsIgnoreCase("playButtonOverlay")){
                    widget = new WidgetPlayButtonOverlay();
                    ((WidgetPlayButtonOverlay) widget).setIndex(widgetObj.optString("index"));
                    ((WidgetPlayButtonOverlay) widget).setFadeSteps(widgetObj.optString("fadeSteps"));
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel", "Play"));

                }

                else{

                    // Unrecognised types still produce a plain Widget, so they keep their place
                    // and geometry in the layout instead of being dropped.
                    widget = new Widget();
                    widget.setAccessibilityLabel(widgetObj.optString("accessibilityLabel",""));
                }

                // Alignment is applied to any widget class deriving from WidgetFont, whichever
                // branch created it.
                if(widget instanceof WidgetFont){

                    ((WidgetFont) widget).setAlign(widgetObj.optString("align"));

                }

                // Only applied when the object has states and the widget is clickable. Inside
                // states, all three asset keys are required; a missing one throws and nulls the
                // whole widget list.
                if(widgetObj.has("states") && widget instanceof  WidgetClickable) {
                    Log.v(TAG, "Type: " + widgetObj.optString("type", "widget") + " " + widgetObj.optString("disabledAsset", ""));
                    ((WidgetClickable) widget).getClickStates().setDisabledAsset(SkinManager.getAsset(widgetObj.getJSONObject("states").getString("disabledAsset"), assets));               // disabled
                    ((WidgetClickable) widget).getClickStates().setDownAsset(SkinManager.getAsset(widgetObj.getJSONObject("states").getString("downAsset"), assets));
                    ((WidgetClickable) widget).getClickStates().setUpAsset(SkinManager.getAsset(widgetObj.getJSONObject("states").getString("upAsset"), assets));                   // up
                }


                // Applies to every scrubbable widget type. progressAsset and trackAsset are
                // optional here; a missing key simply resolves to no asset.
                if(widget instanceof WidgetScrubbable){
                    ((WidgetScrubbable) widget).setProgressAsset(SkinManager.getAsset(widgetObj.optString("progressAsset"), assets ));

                    // A scrubber object, when present, must name all three state assets, while its
                    // height and width are optional strings.
                    if(widgetObj.has("scrubber")){
                        ((WidgetScrubbable) widget).getScrubber().setDisabledAsset(SkinManager.getAsset(widgetObj.getJSONObject("scrubber").getString("disabledAsset"), assets ) );
                        ((WidgetScrubbable) widget).getScrubber().setDownAsset(SkinManager.getAsset(widgetObj.getJSONObject("scrubber").getString("downAsset"), assets ) );
                        ((WidgetScrubbable) widget).getScrubber().setUpAsset(SkinManager.getAsset(widgetObj.getJSONObject("scrubber").getString("upAsset"), assets ) );
                        ((WidgetScrubbable) widget).getScrubber().setHeight(widgetObj.getJSONObject("scrubber").optString("height"));
                        ((WidgetScrubbable) widget).getScrubber().setWidth(widgetObj.getJSONObject("scrubber").optString("width"));
                    }

                    ((WidgetScrubbable) widget).setTrackAsset(SkinManager.getAsset(widgetObj.optString("trackAsset"), assets));
                    ((WidgetScrubbable) widget).setTrackHeight(widgetObj.optString("trackHeight"));

                }

                if(widgetObj.has("widgets")){
                    // Recursive call on the child array. A JSON error inside the children is
                    // caught by the inner call, so this widget gets a null child list while
                    // parsing of the outer list continues.
                    widget.setWidgets(parseWidgets(playerId, widgetObj.getJSONArray("widgets").toString(), assets));
                }

                widget.setPlayerId(playerId);
                widget.setId(widgetObj.optString("id"));
                // Size and edge offsets are kept as strings and default to "-1" when absent; the
                // percentage sizes default to "0".
                widget.setHeight(widgetObj.optString("height", String.valueOf(-1)));
                widget.setPercentHeight(widgetObj.optString("percentHeight", "0"));
                widget.setWidth(widgetObj.optString("width", String.valueOf(-1)));
                widget.setPercentWidth(widgetObj.optString("percentWidth", "0"));
                widget.setTop(widgetObj.optString("top", "-1"));
                widget.setLeft(widgetObj.optString("left", "-1"));
                widget.setRight(widgetObj.optString("right", "-1"));
                widget.setBottom( widgetObj.optString("bottom", "-1"));

                // The defaults in this log line are for display only and differ from the "-1"
                // defaults stored above.
                Log.i(TAG, "Type: " + widgetObj.optString("type", "widget") +
                        ", top " + widgetObj.optString("top", "0") +
                        ", left " + widgetObj.optString("left", "0") +
                        ", right " + widgetObj.optString("right", "0") +
                        ", bottom " + widgetObj.optString("bottom", "0") +
                        ", height " + widgetObj.optString("height", "0") +
                        ", width " + widgetObj.optString("width", "0") +
                        " , percentWidth" + widgetObj.optString("percentWidth", "0") +
                        ", percentHeight " + widget.getPercentHeight() +
                        ", vertical align " + widgetObj.optString("verticalAlign", "0") +
                        ", horizontal align " + widgetObj.optString("horizontalAlign", "0") +
                        ", paddingBottom " + widgetObj.optString("paddingBottom", "0") +
                        ", padingLeft " + widgetObj.optString("paddingLeft", "0") +
                        ", paddingRight " + widgetObj.optString("paddingRight", "0") +
                        " , paddingTop " + widgetObj.optString("paddingTop", "0") +
                        " , accessibilityLabel " + widgetObj.optString("accessibilityLabel", ""));

                // Resolved by name like every other asset reference; a missing or unknown name
                // leaves the background null.
                widget.setBackgroundAsset(SkinManager.getAsset(widgetObj.optString("backgroundAsset"), assets));
                widget.setPaddingBottom(widgetObj.optString("paddingBottom", "0"));
                widget.setPaddingLeft(widgetObj.optString("paddingLeft", "0"));
                widget.setPaddingRight(widgetObj.optString("paddingRight", "0"));
                widget.setPaddingTop(widgetObj.optString("paddingTop", "0"));
                widget.setVerticalAlign(widgetObj.optString("verticalAlign"));
                widget.setHorizontalAlign(widgetObj.optString("horizontalAlign"));
                // Runs only after every property, child list and background has been set, so it
                // sees the widget's final configuration.
                widget.generate();
                widgets.add(widget);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of the widgets built so far. SkinManager stores this result
            // directly as its widget list.
            widgets = null;
        }
        return widgets;
    }

}
