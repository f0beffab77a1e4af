/*
 * Clickable widget reporting the PAUSE_BUTTON type and WIDGET_CLICKABLE base type, with no extra
 * state.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetPauseButton extends WidgetClickable {
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.PAUSE_BUTTON;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
