package aero.panasonic.inflight.services.utils;

import aero.panasonic.inflight.services.mediaplayer.DeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Utils {
	/**
	 * Converts the size from density independent pixels to device specific
	 * pixels.
	 * 
	 * @param value
	 *            Size of the view in density independent pixels
	 * @param cxt
	 *            Context of the service
	 * 
	 * @return Size of the view in device specific pixels
	 */
	public static int convertSizeToDeviceDependent(int value, Context cxt) {
		int size = -1;
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(cxt);
		// 160 dpi is the baseline and integer division truncates: 10 dp at 240 dpi gives 2400/160
		// = 15 px, while 3 dp gives 4, not 4.5.
		size = (value * dm.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
		return size;
	}

	/**
	 * Converts the font size from density independent pixels to device specific
	 * pixels.
	 * 
	 * @param value
	 *            Font size in density independent pixels
	 * @param cxt
	 *            Context of the service
	 * 
	 * @return Font size in device specific pixels
	 */
	public static float convertFontToDeviceDependent(int value, Context cxt) {
		float font = -1.0f;
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(cxt);
		// scaledDensity includes the user's font scale: 12 at a scaledDensity of 2.0 gives 24.0.
		font = value * dm.scaledDensity;
		return font;
	}

	/**
	 * This method returns the width of the device normalizing the pixel density
	 * 
	 * @param activity
	 *            the activity whose window is measured
	 * @return the absolute width of device
	 */
	public static int getDeviceWidth(Activity activity) {
		WindowManager manager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		// Only the local metrics object changes; 1080 px at density 3.0 gives 360, with the cast
		// truncating any fraction.
		metrics.widthPixels = (int) (metrics.widthPixels / metrics.density);
		return metrics.widthPixels;
	}

	/**
	 * This method returns the width of the display of the device independent of
	 * the actual pixel density of the device
	 * 
	 * @param width
	 *            Absolute value of width in pixels specific to density of the
	 *            device
	 * @param cxt
	 *            context of the service
	 * @return Normalized width
	 */
	public static int convertPixelsToDp(int width, Context cxt) {
		float px = 0.0f;
		float scaleDensity = 0.0f;
		int widthValue = 0;
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(cxt);
		// Float division keeps the fractional ratio: 320 dpi gives 2.0, so 1080 px becomes 540;
		// the later int cast truncates.
		scaleDensity = dm.densityDpi / 160.0f;
		px = width / scaleDensity;
		widthValue = (int) px;
		return widthValue;
	}

	public static final String EVENT_DATA_MEDIA_INTERNAL1 = "internal1";

	public static final String EVENT_DATA_MEDIA_INTERNAL2 = "internal2";

	public static final String EVENT_DATA_MEDIA_INTERNAL3 = "internal3";
	
	public static final String EVENT_DATA_MEDIA_INTERNAL4 = "internal4";

}
