/*
 * Sound-level widget that picks which of its level assets to show for a volume percentage.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;

public class WidgetSoundIndicator extends Widget {
	
	private ArrayList<BaseAsset>	levels;
	
	private static String TAG = WidgetSoundIndicator.class.getSimpleName();
	
	public WidgetSoundIndicator(){
	}
	
	public void setLevels(ArrayList<BaseAsset> levels) {
		this.levels = levels;
	}
	
	/**
	 * Splits 0–100 into equal steps and returns the first level whose threshold i*delta is at or
	 * above the volume. With 4 levels (delta 25), 0 gives level 0, 60 gives level 3, and above 75
	 * gives the last. Levels must be set and non-empty first.
	 */
	public BaseAsset getAssetForVolumePercentage(int volumePercentage) {
		Log.v(TAG, "Getting asset for the volume level.");
		float delta = 100 / (float)levels.size();
		for (int i = 0; i < levels.size(); i++) {
			if (volumePercentage <= (i * delta)) {
				return levels.get(i);
			}
		}
		return levels.get(levels.size() - 1);
	}

	@Override
	public WIDGET_TYPE getType() {
		return WIDGET_TYPE.SOUND_INDICATOR;
	}

	@Override
	public WIDGET_BASE_TYPE getBaseType() {
		return WIDGET_BASE_TYPE.WIDGET;
	}

}
