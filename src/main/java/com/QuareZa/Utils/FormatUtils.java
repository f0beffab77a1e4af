/*
 * Builds display strings for durations, distances and dates from resource text and fixed patterns.
 */
package com.QuareZa.Utils;

import android.content.Context;

import com.QuareZa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {
	public static String formatDuration(Context context, int totalDuration) {

		// totalDuration is in minutes. For example, 125 gives hours 2 and minutes 5, each with the
		// plural resource word, because only a count of exactly 1 takes the singular.
		int hours = totalDuration / 60;
		int minutes = totalDuration % 60;

		return Integer.toString(hours)
				+ " "
				+ (hours == 1 ? context.getResources().getText(R.string.hour)
						: context.getResources().getText(R.string.hours))
				+ ", " + Integer.toString(minutes) + " "
				+ (minutes == 1 ? context.getResources().getText(R.string.minute) : context.getResources().getText(R.string.minutes));
	}

	public static String formatDistance(Context context, int distance) {
		return Integer.toString(distance) + " "
				+ context.getResources().getText(R.string.km);
	}

	public static String formatDateHeader(Context context, Date date) {
		// The pattern has no locale, so weekday and month names follow the default locale. The UTC
		// zone prints the date as it falls in UTC.
		DateFormat dfDate = new SimpleDateFormat("EEE, MMM d");
		dfDate.setTimeZone(TimeZone.getTimeZone("UTC"));

		String res = dfDate.format(date);

		// When the instant falls on the current day, the localized Today text and a comma go
		// before the date.
		if (android.text.format.DateUtils.isToday(date.getTime())) {
			res = context.getString(R.string.today) + ", " + res;
		}

		return res;
	}

	public static String formatDateWithTime(Context context, Date date) {
		// Uses a 24-hour time followed by the weekday, month and day, all in UTC.
		DateFormat dfDate = new SimpleDateFormat("HH:mm EEE, MMM d");
		dfDate.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dfDate.format(date);
	}

}
