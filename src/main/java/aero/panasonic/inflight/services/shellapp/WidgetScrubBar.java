/*
 * Scrub-bar widget kind: reports the SCRUB_BAR type and the scrubbable base type; it inherits all
 * track and scrubber settings.
 */
package aero.panasonic.inflight.services.shellapp;

public class WidgetScrubBar extends WidgetScrubbable {

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.SCRUB_BAR;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET_SCRUBBABLE;
	}

}
