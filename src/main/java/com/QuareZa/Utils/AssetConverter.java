/*
 * Maps carrier codes and flight status strings to drawable and string resource ids for display.
 */
package com.QuareZa.Utils;

import com.QuareZa.R;

public class AssetConverter {
	public static int getCarrierLogo(String carrierCode) {
		// Matches the exact code, case-sensitive. Any other code falls back to logo_ac, and a null
		// code throws.
		if (carrierCode.equals("BLACKMAPLE"))
			return R.drawable.logo_jazz;
		else if (carrierCode.equals("STARALLIANCE"))
			return R.drawable.logo_sa;
		else if (carrierCode.equals("OAL"))
			return R.drawable.logo_oal;
		else if (carrierCode.equals("REDROUGE"))
			return R.drawable.logo_lcc;

		return R.drawable.logo_ac;
	}

	public static int getStatusText(String status) {
		if (status == null) {
			return R.string.flightstatus_unknown;
		} else if (status.contains("CANCEL")) {
			return R.string.flightstatus_cancelled;
		} else if (status.contains("DELAY")) {
			return R.string.flightstatus_delayed;
		} else
			return R.string.flightstatus_ontime;
	}

	public static int getStatusBackground(String status) {
		int background;

		if (status == null) {
			// A null status gets the delayed indicator here, while getStatusText shows unknown for
			// it.
			background = R.drawable.status_indicator_delayed;
		} else if (status.contains("CANCEL")) {
			background = R.drawable.status_indicator_cancelled;
		} else if (status.contains("DELAY")) {
			background = R.drawable.status_indicator_delayed;
		} else
			background = R.drawable.status_indicator;
		return background;

	}
}
