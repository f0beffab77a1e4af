package com.QuareZa.Framework;

import android.content.Context;
import android.widget.Toast;

public class Notification {
	/**
	 * A short toast with the given string resource.
	 */
	public static void showNotification(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}
}
