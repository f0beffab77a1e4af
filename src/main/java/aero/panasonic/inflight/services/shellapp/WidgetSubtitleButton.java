/*
 * Subtitle button widget: a clickable widget that reports the SUBTITLE_BUTTON type and the
 * clickable base type.
 */
package aero.panasonic.inflight.services.shellapp;

class WidgetSubtitleButton extends WidgetClickable {

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.SUBTITLE_BUTTON;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_CLICKABLE;
	}

}
