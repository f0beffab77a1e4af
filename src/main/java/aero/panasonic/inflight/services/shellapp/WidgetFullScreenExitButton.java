/*
 * Clickable widget reporting the FULLSCREEN_EXIT_BUTTON type and WIDGET_CLICKABLE base type, with
 * no extra state.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetFullScreenExitButton extends WidgetClickable {
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.FULLSCREEN_EXIT_BUTTON;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
