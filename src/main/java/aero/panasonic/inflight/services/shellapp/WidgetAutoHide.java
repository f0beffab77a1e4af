/*
 * Widget that reports the AUTOHIDE type and keeps its own autohide delay string, separate from the
 * base class's setWidgetAutohideDelay value.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetAutoHide extends Widget {

    /**
     * Stored and returned as given, never parsed.
     */
    private String fadeSteps;

    public String getAutohideDelay() {
        return fadeSteps;
    }

    public void setAutohideDelay(String value) {
        this.fadeSteps = value;
    }

    @Override
    public String toString() {
        return "WidgetAutoHide: "+getId();
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.AUTOHIDE;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET;
    }
}
