/*
 * Translates detailed status codes into display names through a table built from two string arrays
 * by initialize. Before that call, or for an unknown code, convertName returns its input.
 */
package com.QuareZa.Dictionaries;

import android.content.Context;

import com.QuareZa.R;

import java.util.HashMap;
import java.util.Map;

public class DetailedStatuses {
	private static Map<String, String> _detailedStatuses = new HashMap<String, String>();

	public static void initialize(Context context) {
		_detailedStatuses = CodeDictionary.load(context, R.array.detailed_status_codes, R.array.detailed_status_names);
	}

	public static String convertName(String detailedStatus) {
		return CodeDictionary.lookup(_detailedStatuses, detailedStatus);
	}
}
