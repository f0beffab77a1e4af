package aero.panasonic.inflight.services.shellapp;

/**
 * Carries fadeSteps and index as raw strings. Unlike the base geometry setters, nothing here is
 * parsed or validated.
 */
public class WidgetBufferingOverlay extends Widget {

    private String fadeSteps;
    /**
     * Kept as text; any numeric conversion is left to the reader of the value.
     */
    private String index;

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

    @Override
    public String toString() {
        // Prints only the id, so children are left out, unlike the base toString.
        return "WidgetBufferingOverlay: "+getId();
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.BUFFERING_OVERLAY;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET;
    }
}
