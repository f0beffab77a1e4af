/*
 * Hides the soft keyboard for whichever view has focus in the given activity. With no focused
 * view, nothing happens.
 */
package com.QuareZa.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	public static void hideKeyboard(Activity context) {

		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focusedView = context.getCurrentFocus();
		if (focusedView != null) {
			// HIDE_NOT_ALWAYS keeps the keyboard open if the user forced it open explicitly.
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
