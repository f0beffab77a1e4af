package com.QuareZa.Utils;

import java.util.Date;

public class DateUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * first minus second, in whole minutes.
	 */
	public static int getDifferenceInMinutes(Date first, Date second) {
		return (int) ((first.getTime() - second.getTime()) / MINUTE);
	}

	/**
	 * first minus second, in whole days, so a first date 3 days after the second gives 3.
	 */
	public static int getDifferenceInDays(Date first, Date second) {
		return (int) ((first.getTime() - second.getTime()) / DAY);
	}

	/**
	 * How many UTC calendar days first falls after second: 23:00 and 01:00 of the next UTC day
	 * give 1, though only two hours apart.
	 */
	public static int getDifferenceInDaysUTC(Date first, Date second) {
		return (int) (Math.floorDiv(first.getTime(), DAY) - Math.floorDiv(second.getTime(), DAY));
	}

	/**
	 * Check-in is open from 24 hours before departure until departure.
	 */
	public static boolean isCheckinable(Date departure) {
		long now = System.currentTimeMillis();
		return now >= departure.getTime() - 24 * HOUR && now < departure.getTime();
	}
}
