/*
 * Font widget that reports the DURATION_LABEL type and WIDGET_FONT base type, adding no state.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetDurationLabel extends WidgetFont {
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.DURATION_LABEL;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
