/*
 * Describes a bitmap asset as a URL plus a clip rectangle given by top, left, height and width, on
 * top of the name from BaseAsset. Equality and hashing cover the URL and all four clip values but
 * not the name. Both read url directly, so it must be set before either is used.
 */
package aero.panasonic.inflight.services.shellapp;

public class AssetBitmapFile extends BaseAsset {
	
		private static final int HASH_PRIME = 37;
		
		private String url;
		private int clipTop;
		private int clipLeft;
		private int clipHeight;
		private int clipWidth;

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getClipTop() {
			return clipTop;
		}
		public void setClipTop(int clipTop) {
			this.clipTop = clipTop;
		}
		public int getClipLeft() {
			return clipLeft;
		}
		public void setClipLeft(int clipLeft) {
			this.clipLeft = clipLeft;
		}
		public int getClipHeight() {
			return clipHeight;
		}
		public void setClipHeight(int clipHeight) {
			this.clipHeight = clipHeight;
		}
		public int getClipWidth() {
			return clipWidth;
		}
		public void setClipWidth(int clipWidth) {
			this.clipWidth = clipWidth;
		}
		
		@Override
		public String toString() {
			// Prints the clip as height, width, top, left, which is not the field order.
			return ("AssetBitmapFile: " + "Url: " + url + ", clip: " + clipHeight + ", " + clipWidth + ", " + clipTop + ", " + clipLeft);
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof AssetBitmapFile) {
		        if (obj == this) {
		            result = true;
		        } else {
		        	AssetBitmapFile rhs = (AssetBitmapFile) obj;
					if (url.equals(rhs.url)) {
						if (clipTop == rhs.clipTop) {
							if (clipLeft == rhs.clipLeft) {
								if (clipHeight == rhs.clipHeight) {
									if (clipWidth == rhs.clipWidth) {
										result = true;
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
			result = result * HASH_PRIME + clipTop;
			result = result * HASH_PRIME + clipLeft;
			result = result * HASH_PRIME + clipHeight;
			result = result * HASH_PRIME + clipWidth;
			// Each field is folded in by multiplying the running value by 37. With top 1, the
			// other clip values 0 and a url hash of 0, the result is 37 to the fourth power,
			// 1874161.
			result = result * HASH_PRIME + url.hashCode();
			return result;
		}

	
}
