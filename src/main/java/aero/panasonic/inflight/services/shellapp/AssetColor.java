/*
 * Holds a color asset: a color string, four corner border values, an alpha fraction, and a width
 * and height. getColor() merges the alpha into the string to build an ARGB int, while
 * getColor(int) parses the string as stored and ignores the alpha. Both return 0 when parsing
 * fails, which is also the value of fully transparent black. Equality and hashing use the color
 * string, the borders and alpha, but not width, height or name.
 */
package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;

public class AssetColor extends BaseAsset {

		private static final int HASH_PRIME = 37;
		
		private String color;
		private int topLeftBorder;
		private int topRightBorder;
		private int bottomLeftBorder;
		private int bottomRightBorder;
		private float alpha =  0.0f;
		private int height;
		private int width;
		
		public int getColor() {
			// Alpha is read as a fraction from 0 to 1. For 0.5, 127.5 is cut to 127, which is
			// "7f", so "#FF0000" is parsed as "#7fFF0000". The default 0.0 gives "00", fully
			// transparent. An alpha above 1 yields three hex digits (2.0 gives "1fe"), the parse
			// fails and 0 is returned.
			String alphaHex = Integer.toHexString((int)(getAlpha() * 255.0f));
			if (alphaHex.length() == 1) {
				alphaHex = "0" + alphaHex;
			}
			int parsedColor = 0;
			try {
				// The stored string may or may not start with '#'; stripping it leaves exactly one
				// in front of the alpha.
				parsedColor = Color.parseColor("#" + alphaHex + String.valueOf(color).replace("#", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parsedColor;
		}
		
		/**
		 * The argument is never read.
		 */
		public int getColor(int dummyApiDiffParam) {
			int parsedColor = 0;
			try {
				parsedColor = Color.parseColor(String.valueOf(color));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parsedColor;
		}
		
		public String getColorString() {
			return color;
		}
		
		public void setColor(String color) {
			this.color = color;
		}
		public int getTopLeftBorder() {
			return topLeftBorder;
		}
		public void setTopLeftBorder(int topLeftBorder) {
			this.topLeftBorder = topLeftBorder;
		}
		public int getTopRightBorder() {
			return topRightBorder;
		}
		public void setTopRightBorder(int topRightBorder) {
			this.topRightBorder = topRightBorder;
		}
		public int getBottomLeftBorder() {
			return bottomLeftBorder;
		}
		public void setBottomLeftBorder(int bottomLeftBorder) {
			this.bottomLeftBorder = bottomLeftBorder;
		}
		public int getBottomRightBorder() {
			return bottomRightBorder;
		}
		public void setBottomRightBorder(int bottomRightBorder) {
			this.bottomRightBorder = bottomRightBorder;
		}
		public float getAlpha() {
			return alpha;
		}
		public void setAlpha(float alpha) {
			this.alpha = alpha;
		}
		
		protected int getWidth() {
			return width;
		}
		protected void setWidth(int width) {
			this.width = width;
		}
		protected int getHeight() {
			return height;
		}
		protected void setHeight(int height) {
			this.height = height;
		}

		@Override
		public String toString() {
			return ("AssetColor: " + "Color: " + color + ", alpha: " + alpha);
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof AssetColor) {
		        if (obj == this) {
		            result = true;
		        } else {
		        	AssetColor rhs = (AssetColor) obj;
					if (color.equals(rhs.color)) {
						if (topLeftBorder == rhs.topLeftBorder) {
							if (topRightBorder == rhs.topRightBorder) {
								if (bottomLeftBorder == rhs.bottomLeftBorder) {
									if (bottomRightBorder == rhs.bottomRightBorder) {
										if (alpha == rhs.alpha) {
											result = true;
										}
									}
								}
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
			result = result * HASH_PRIME + topLeftBorder;
			result = result * HASH_PRIME + topRightBorder;
			result = result * HASH_PRIME + bottomLeftBorder;
			result = result * HASH_PRIME + bottomRightBorder;
			// This step is done in float arithmetic, so the fractional part of alpha is dropped:
			// 10 * 37 + 0.5 = 370.5 becomes 370.
			result = (int)(result * HASH_PRIME + alpha);
			result = result * HASH_PRIME + color.hashCode();
			return result;
		}

	
}
