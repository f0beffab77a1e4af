/*
 * Clickable widget reporting FULLSCREEN_ENTER_BUTTON type and WIDGET_CLICKABLE base type; the
 * class is package-private.
 */
package aero.panasonic.inflight.services.shellapp;

class WidgetFullScreenEnterButton extends WidgetClickable {
    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.FULLSCREEN_ENTER_BUTTON;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
