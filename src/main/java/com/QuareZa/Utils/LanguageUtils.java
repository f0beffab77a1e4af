/*
 * Reports whether the device locale's language is French and maps that to "fr", with every other
 * language giving "en".
 */
package com.QuareZa.Utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtils {
	public static boolean isFrenchPhone(Context context) {
		Locale current = context.getResources().getConfiguration().locale;
		Locale fr = new Locale("fr");

		return (current.getLanguage().equals(fr.getLanguage()));
	}

	public static String getLocaleName(Context context) {
		return isFrenchPhone(context) ? "fr" : "en";
	}
}
