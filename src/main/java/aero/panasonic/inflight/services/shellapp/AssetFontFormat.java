/*
 * Holds a font name, size and color string for text styling. getColor parses the color on each
 * call and returns 0 if it does not parse. Equality and hashing use all three fields but not the
 * name, and they read font and color directly, so both must be set first.
 */
package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;

public class AssetFontFormat extends BaseAsset {
	
		private static final int HASH_PRIME = 37;
		private String font;
		private int fontSize;
		private String color;

		public String getFont() {
			return font;
		}
		public void setFont(String font) {
			this.font = font;
		}
		public int getFontSize() {
			return fontSize;
		}
		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}
		public int getColor() {
			int parsedColor = 0;
			try {
				// A null color becomes the text "null" here, which fails to parse and yields 0.
				parsedColor = Color.parseColor(String.valueOf(color));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parsedColor;
		}
		public void setColor(String color) {
			this.color = color;
		}
		@Override
		public String toString() {
			return ("AssetFontFormat: " + "Font: " + font + ", size: " + fontSize + ", color=" + color);
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof AssetFontFormat) {
		        if (obj == this) {
		            result = true;
		        } else {
		        	AssetFontFormat rhs = (AssetFontFormat) obj;
					if (color.equals(rhs.color)) {
						if (font.equals(rhs.font)) {
							if (fontSize == rhs.fontSize) {
								result = true;
							}
						}
					}
		        }
		    }
		    return result;
		}
		
		@Override
		public int hashCode() {
			int result = 0;
			result = result * HASH_PRIME + fontSize;
			result = result * HASH_PRIME + font.hashCode();
			result = result * HASH_PRIME + color.hashCode();
			return result;
		}

	
}
