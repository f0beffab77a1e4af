package aero.panasonic.inflight.services.shellapp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base type for Widget
 */
public class Widget {
    private final static String TAG = Widget.class.getSimpleName();
    //General Widget Attributes
    private String id ;
    /**
     * -1 marks the height as not set, and the same holds for width. setHeight replaces it with the
     * parsed value.
     */
    private int height = -1 ;
    private int width = -1;
    /**
     * The offsets default to 0, so in generate the left/top fallback wins unless a negative value
     * was set. The right/bottom fallbacks are reached only when left/top is negative.
     */
    private int top ;
    private int left;
    private int right ;
    private int bottom ;
    private int paddingBottom ;
    private int paddingLeft ;
    private int paddingRight ;
    private int paddingTop ;
    private BaseAsset backgroundAsset ;
    /**
     * Empty rather than null so generate can call equals directly. A null passed to the setter
     * makes generate throw NullPointerException.
     */
    private String verticalAlign= "" ;
    private String horizontalAlign = "";
    /**
     * getWidgets returns this list itself, so changes made by callers change this widget's
     * children. setWidgets replaces the reference.
     */
    private ArrayList<Widget> widgets = new ArrayList<Widget>();
    private int percentHeight ;
    private int percentWidth ;
    /**
     * These defaults are returned until generate runs, and they stay when generate matches
     * nothing.
     */
    private VERTICAL_ALIGNMENT mVerticalAlign = VERTICAL_ALIGNMENT.TOP;
    private HORIZONTAL_ALIGNMENT mHorizontalAlign = HORIZONTAL_ALIGNMENT.LEFT;
    private String playerId;
    private String accessibilityLabel;
    private String fadeout;


    /**
     * Gets the value of the playerId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     * Sets the value of the playerId property.
     *
     * @param playerId
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the height property.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHeight(String value) {
        // Every int setter parses with Integer.parseInt, so null, empty or non-numeric text throws
        // NumberFormatException and leaves the old value.
        this.height = Integer.parseInt(value);
    }

    public int getPercentHeight() {
        return percentHeight;
    }

    public void setPercentHeight(String percentHeight) {
        this.percentHeight = Integer.parseInt(percentHeight);
    }

    /**
     * Gets the value of the width property.
     */
    public int getWidth() {
        return width ;
    }

    /**
     * Sets the value of the width property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWidth(String value) {
        this.width = Integer.parseInt(value);
    }

    public int getPercentWidth() {
        return percentWidth;
    }

    public void setPercentWidth(String value) {
        this.percentWidth = Integer.parseInt(value);
    }

    /**
     * Gets the value of the top property.
     */
    public int getTop() {
        return top;
    }

    /**
     * Sets the value of the top property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTop(String value) {
        this.top = Integer.parseInt(value);
    }

    /**
     * Gets the value of the left property.
     */
    public int getLeft() {
        return left;
    }

    /**
     * Sets the value of the left property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLeft(String value) {
        this.left = Integer.parseInt(value);
    }

    /**
     * Gets the value of the right property.
     */
    public int getRight() {
        return right;
    }

    /**
     * Sets the value of the right property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRight(String value) {
        this.right = Integer.parseInt(value);
    }

    /**
     * Gets the value of the bottom property.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * Sets the value of the bottom property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBottom(String value) {
        this.bottom = Integer.parseInt(value);
    }

    /**
     * Gets the value of the backgroundAsset property.
     *
     * @return
     *     possible object is
     *     {@link BaseAsset }
     *
     */
    public BaseAsset getBackgroundAsset() {
        return backgroundAsset;
    }

    /**
     * Sets the value of the backgroundAsset property.
     *
     * @param value
     *     allowed object is
     *     {@link BaseAsset }
     *
     */
    public void setBackgroundAsset(BaseAsset value) {
        this.backgroundAsset = value;
    }

    /**
     * Gets the value of the paddingBottom property.
     */
    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * Sets the value of the paddingBottom property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPaddingBottom(String value) {
        this.paddingBottom = Integer.parseInt(value);
    }

    /**
     * Gets the value of the paddingLeft property.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Sets the value of the paddingLeft property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPaddingLeft(String value) {
        this.paddingLeft = Integer.parseInt(value);
    }

    /**
     * Gets the value of the paddingRight property.
     */
    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Sets the value of the paddingRight property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPaddingRight(String value) {
        this.paddingRight = Integer.parseInt(value);
    }

    /**
     * Gets the value of the paddingTop property.
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Sets the value of the paddingTop property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPaddingTop(String value) {
        this.paddingTop = Integer.parseInt(value);
    }

    /**
     * Gets the value of the verticalAlign property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * Sets the value of the verticalAlign property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVerticalAlign(String value) {
        this.verticalAlign = value;
    }

    /**
     * Gets the value of the horizontalAlign property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    /**
     * Sets the value of the horizontalAlign property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHorizontalAlign(String value) {
        this.horizontalAlign = value;
    }

    /**
     * Gets the live list of child widgets.
     */
    public ArrayList<Widget> getWidgets() {
        return this.widgets;
    }

    public void setWidgets(ArrayList<Widget> widgets) {
        this.widgets = widgets;
    }
    @Override
    public String toString() {
        // Each child is printed through its own toString, so nested widgets print recursively.
        return "Widget: " + id + ", " + Arrays.toString(widgets.toArray());
    }

    /**
     * generate never yields MIDDLE; the string "middle" maps to CENTRE.
     */
    public enum VERTICAL_ALIGNMENT {TOP,CENTRE,BOTTOM,MIDDLE};
    public enum HORIZONTAL_ALIGNMENT {LEFT,CENTRE,RIGHT};

    /**
     * Each subclass reports one of these from getType. Code that switches on the type depends on
     * the overrides.
     */
    protected enum WIDGET_TYPE {WIDGET,AUTOHIDE,BUFFERING_OVERLAY,CURRENT_TIME_LABEL,REMAINING_TIME_LABEL,DURATION_LABEL,HYPERLINK_BUTTON,LABEL,NEXT_BUTTON,PAUSE_BUTTON,PLAYBUTTON,PLAY_BUTTON_OVERLAY,PREVIOUS_BUTTON,SCRUB_BAR,SOUND_INDICATOR,STOP_BUTTON,VOLUME_BAR,FULLSCREEN_ENTER_BUTTON,FULLSCREEN_EXIT_BUTTON,BORDER,SUBTITLE_BUTTON,SOUNDTRACK_BUTTON};
    protected enum WIDGET_BASE_TYPE {WIDGET_CLICKABLE, WIDGET_SCRUBBABLE, WIDGET,WIDGET_FONT};

    public WIDGET_TYPE getType(){
        return WIDGET_TYPE.WIDGET;
    }
    public WIDGET_BASE_TYPE getBaseType(){
        return WIDGET_BASE_TYPE.WIDGET;
    }

    /**
     * Turns the alignment strings into enums. Matching is case-sensitive and lowercase only, so
     * "Left" is not matched and falls through to the offset checks.
     */
    public void generate()
    {
        if(horizontalAlign.equals("left"))
        {
            mHorizontalAlign = HORIZONTAL_ALIGNMENT.LEFT;
        }
        else if(horizontalAlign.equals("center"))
        {
            mHorizontalAlign = HORIZONTAL_ALIGNMENT.CENTRE;
        }
        else if(horizontalAlign.equals("right"))
        {
            mHorizontalAlign = HORIZONTAL_ALIGNMENT.RIGHT;
        }
        else if(left >= 0)
        {
            mHorizontalAlign = HORIZONTAL_ALIGNMENT.LEFT;
        }
        else if(right >= 0)
        {
            mHorizontalAlign = HORIZONTAL_ALIGNMENT.RIGHT;
        }

        if(verticalAlign.equals("top"))
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.TOP;
        }
        else if(verticalAlign.equals("center"))
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.CENTRE;
        }
        else if(verticalAlign.equals("bottom"))
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.BOTTOM;
        }
        else if(verticalAlign.equals("middle"))
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.CENTRE;
        }
        else if(top >= 0)
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.TOP;
        }
        else if(bottom >= 0)
        {
            mVerticalAlign = VERTICAL_ALIGNMENT.BOTTOM;
        }
    }

    public VERTICAL_ALIGNMENT getVerticalAlignment()
    {
        return mVerticalAlign;
    }

    public HORIZONTAL_ALIGNMENT getHorAlignment(){
        return mHorizontalAlign;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    public void setAccessibilityLabel(String accessibilityLabel) {
        this.accessibilityLabel = accessibilityLabel;
    }

    /**
     * Stored in fadeout, which is separate from the fadeSteps field of WidgetAutoHide.
     */
    public void setWidgetAutohideDelay(String delay) {
        fadeout = delay;
    }

    public String getWidgetAutohideDelay() {
        // Null and empty both come back as null, so callers need only a null check.
        return fadeout != null && !fadeout.isEmpty() ? fadeout : null;
    }
}
