/*
 * Holds the visual settings shared by scrubbable widgets: a track asset, a progress asset, a track
 * height, and a nested Scrubber with its own up, down and disabled assets and its size. The shown
 * subclasses only add their widget type.
 */
package aero.panasonic.inflight.services.shellapp;

public abstract class WidgetScrubbable extends Widget {
	
	public static class Scrubber {
		private BaseAsset	disabledAsset;
		private BaseAsset 	downAsset;
		/**
		 * Width and height are kept as the strings given; no parsing or unit handling happens
		 * here.
		 */
		private String		height;
		private BaseAsset	upAsset;
		private String		width;
		public BaseAsset getDisabledAsset() {
			return disabledAsset;
		}
		public void setDisabledAsset(BaseAsset disabledAsset) {
			this.disabledAsset = disabledAsset;
		}
		public BaseAsset getDownAsset() {
			return downAsset;
		}
		public void setDownAsset(BaseAsset downAsset) {
			this.downAsset = downAsset;
		}
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		public BaseAsset getUpAsset() {
			return upAsset;
		}
		public void setUpAsset(BaseAsset upAsset) {
			this.upAsset = upAsset;
		}
		public String getWidth() {
			return width;
		}
		public void setWidth(String width) {
			this.width = width;
		}
	}
	
	private BaseAsset progressAsset;
	private Scrubber scrubber;
	private BaseAsset trackAsset;
	private String trackHeight;
	
	public WidgetScrubbable(){}
	
	/**
	 * Created on first access, so this never returns null. With no setter, callers configure the
	 * scrubber by changing the returned instance.
	 */
	public Scrubber getScrubber() {
		if (scrubber == null){
			scrubber = new Scrubber();
		}
		return scrubber;
	}
	public BaseAsset getProgressAsset() {
		return progressAsset;
	}
	public void setProgressAsset(BaseAsset progressAsset) {
		this.progressAsset = progressAsset;
	}
	public BaseAsset getTrackAsset() {
		return trackAsset;
	}
	public void setTrackAsset(BaseAsset trackAsset) {
		this.trackAsset = trackAsset;
	}
	public String getTrackHeight() {
		return trackHeight;
	}
	public void setTrackHeight(String trackHeight) {
		this.trackHeight = trackHeight;
	}

}
