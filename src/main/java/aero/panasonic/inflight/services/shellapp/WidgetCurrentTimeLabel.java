/*
 * Font widget that reports the CURRENT_TIME_LABEL type and WIDGET_FONT base type, adding no state.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetCurrentTimeLabel extends WidgetFont {
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.CURRENT_TIME_LABEL;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
