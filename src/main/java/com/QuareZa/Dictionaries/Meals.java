/*
 * Translates meal service codes into display names through a table built from two string arrays by
 * initialize. Before that call, or for an unknown code, convertCode returns its input.
 */
package com.QuareZa.Dictionaries;

import android.content.Context;

import com.QuareZa.R;

import java.util.HashMap;
import java.util.Map;

public class Meals {
	private static Map<String, String> _meals = new HashMap<String, String>();

	public static void initialize(Context context) {
		_meals = CodeDictionary.load(context, R.array.meal_codes, R.array.meal_names);
	}

	public static String convertCode(String mealService) {
		return CodeDictionary.lookup(_meals, mealService);
	}
}
