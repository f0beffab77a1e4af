/*
 * Finishes activities with a slide transition and starts them with a fade, and opens site pages in
 * an in-app web view. The class-based launch overloads all route into the Intent overload, which
 * starts the activity and then applies the fade. openAirCanadaLink checks the network first. When
 * the network is down, it shows a no-connection screen instead of the web view.
 */
package com.QuareZa.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.QuareZa.Activities.NoInternetActivity;
import com.QuareZa.Activities.WebViewActivity;

public class NavigationUtils {
	public static void NavigateBack(Activity context) {
		context.finish();
		// Must come right after finish to replace the default exit animation: the previous screen
		// slides in from the left while this one slides out to the right.
		context.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public static void NavigateToActivity(Activity context,
			Class<?> destinationActivity) {
		NavigateToActivity(context, destinationActivity, 0);
	}

	public static void NavigateToActivity(Activity context,
			Class<?> destinationActivity, int flags) {
		Intent launchActivity = new Intent();
		launchActivity.setClass(context, destinationActivity);
		// A flags value of 0 leaves the intent's flags as they are, so 0 means no flags.
		if (flags != 0) {
			launchActivity.setFlags(flags);
		}
		NavigateToActivity(context, launchActivity);
	}

	public static void NavigateToActivity(Activity context, Intent launchActivity) {
		context.startActivity(launchActivity);
		context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}
	
	public static void NavigateToActivityForResult(Activity context, Intent launchActivity, int requestCode) {
		context.startActivityForResult(launchActivity, requestCode);
		context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void openAirCanadaLink(Context context, String action, String url) {
		openAirCanadaLink(context, action, url, "");
	}

	public static void openAirCanadaLink(Context context, String action, String url, String extraParams) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			Intent launchActivity = new Intent(context, WebViewActivity.class);
			
			// url must have no query string yet, because the locale starts one with '?'.
			// extraParams is appended as is, so extra pairs need a leading '&'. For example,
			// "/page" on a French phone becomes
			// "/page?locale=fr&hide=true&hideback=true&isNativeApp=true" followed by extraParams.
			url += "?locale=" + LanguageUtils.getLocaleName(context);
			url += "&hide=true&hideback=true&isNativeApp=true";
			url += extraParams;
			
			launchActivity.putExtra("url", url);
			launchActivity.putExtra("webtitle", action);
			// Unlike the NavigateToActivity overloads, this launch does not override the
			// transition.
			context.startActivity(launchActivity);
		} else {
			Intent launchActivity = new Intent(context, NoInternetActivity.class);
			context.startActivity(launchActivity);
		}
	}
}
