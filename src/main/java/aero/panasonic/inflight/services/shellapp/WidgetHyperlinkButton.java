package aero.panasonic.inflight.services.shellapp;

public class WidgetHyperlinkButton extends WidgetClickable {


    /**
     * Shadows the base field. The overrides read and write this copy, so the Widget field stays
     * null for this type.
     */
    private String accessibilityLabel;
    /**
     * Stored exactly as given, with no checking or normalising.
     */
    private String url;

    @Override
    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }


    @Override
    public void setAccessibilityLabel(String accessibilityLabel) {
        this.accessibilityLabel = accessibilityLabel;
    }

    /**
     * Gets the value of the url property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUrl(String value) {
        this.url = value;
    }
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.HYPERLINK_BUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
