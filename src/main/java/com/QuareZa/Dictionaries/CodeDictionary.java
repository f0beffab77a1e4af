package com.QuareZa.Dictionaries;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A code-to-text table read from two string arrays of the same length, the codes and their texts.
 */
class CodeDictionary {
	static Map<String, String> load(Context context, int codesId, int textsId) {
		String[] codes = context.getResources().getStringArray(codesId);
		String[] texts = context.getResources().getStringArray(textsId);
		Map<String, String> table = new HashMap<String, String>();
		for (int i = 0; i < codes.length; i++) {
			table.put(codes[i], texts[i]);
		}
		return table;
	}

	/**
	 * An unknown or null code gives back the code itself.
	 */
	static String lookup(Map<String, String> table, String code) {
		String text = table.get(code);
		return text != null ? text : code;
	}
}
