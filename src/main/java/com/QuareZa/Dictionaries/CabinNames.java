/*
 * Translates cabin codes into display names through a table built from two string arrays by
 * initialize. Before that call, or for an unknown code, convertName returns its input.
 */
package com.QuareZa.Dictionaries;

import android.content.Context;

import com.QuareZa.R;

import java.util.HashMap;
import java.util.Map;

public class CabinNames {
	private static Map<String, String> _cabinNames = new HashMap<String, String>();

	public static void initialize(Context context) {
		_cabinNames = CodeDictionary.load(context, R.array.cabin_codes, R.array.cabin_names);
	}

	public static String convertName(String cabinName) {
		return CodeDictionary.lookup(_cabinNames, cabinName);
	}
}
