/*
 * Volume bar widget kind: reports the VOLUME_BAR type and the scrubbable base type; it inherits
 * all track and scrubber settings.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetVolumeBar extends WidgetScrubbable {

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.VOLUME_BAR;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
	}

}
