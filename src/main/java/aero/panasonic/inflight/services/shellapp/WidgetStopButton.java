/*
 * Stop button widget: a clickable widget that reports the STOP_BUTTON type and the clickable base
 * type.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetStopButton extends WidgetClickable {


	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.STOP_BUTTON;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
