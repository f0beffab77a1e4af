/*
 * Base for text widgets: holds a font asset and an align string, and generate() turns that string
 * into an Android Gravity value before running the base class's horizontal and vertical alignment
 * resolution.
 */
package aero.panasonic.inflight.services.shellapp;

import android.view.Gravity;

public abstract class WidgetFont extends Widget {


    private String align = "";
    private AssetFontFormat fontAsset;
    /**
     * Starts as LEFT, so a widget whose align is never set stays left-aligned.
     */
    private int mGravity=Gravity.LEFT;

    public AssetFontFormat getFontAsset() {
        return fontAsset;
    }

    public void setFontAsset(AssetFontFormat value) {
        this.fontAsset = value;
    }
	public int getGravity(){
		return mGravity;
	}

    public void setAlign(String align) {
		this.align = align;
	}
    @Override
    public void generate()
	{
		// Unlike the base, matching ignores case, and unknown or unset values keep the previous
		// gravity.
		if(align.equalsIgnoreCase("left"))
		{
				mGravity = Gravity.LEFT;
		}
		else if(align.equalsIgnoreCase("right"))
		{
				mGravity = Gravity.RIGHT;
		}
		else if(align.equalsIgnoreCase("center"))
		{
			mGravity = Gravity.CENTER;
		}
		// Run last so the base class still resolves the widget's own placement.
		super.generate();
	}

}
