package aero.panasonic.inflight.services.shellapp;

/**
 * Holds the same raw index and fadeSteps strings as WidgetBufferingOverlay, but is clickable and
 * so also has click-state assets.
 */
public class WidgetPlayButtonOverlay extends WidgetClickable {

    /**
     * Kept as text, with no parsing; callers convert it if they need a number.
     */
    private String index;
    private String fadeSteps;

    /**
     * Gets the value of the index property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the fadeSteps property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFadeSteps() {
        return fadeSteps;
    }

    /**
     * Sets the value of the fadeSteps property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFadeSteps(String value) {
        this.fadeSteps = value;
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.PLAY_BUTTON_OVERLAY;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
