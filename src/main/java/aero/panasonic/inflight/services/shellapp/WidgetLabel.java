package aero.panasonic.inflight.services.shellapp;

/**
 * Font-based label showing a fixed text from the skin: alignment gravity comes from WidgetFont,
 * and the type is LABEL.
 */
public class WidgetLabel extends WidgetFont {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.LABEL;
    }
    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return Widget.WIDGET_BASE_TYPE.WIDGET_FONT;
    }
}
