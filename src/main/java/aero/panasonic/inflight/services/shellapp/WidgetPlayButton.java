/*
 * Clickable widget reporting the PLAYBUTTON type and WIDGET_CLICKABLE base type, with no extra
 * state.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetPlayButton extends WidgetClickable {

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.PLAYBUTTON;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
    }
}
