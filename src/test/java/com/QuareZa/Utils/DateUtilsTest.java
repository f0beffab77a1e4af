/*
 * Fixes the sign and the rounding of the DateUtils differences using fixed instants, and checks
 * the check-in window against the current clock.
 */
package com.QuareZa.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void differencesAreFirstMinusSecond() {
        Date base = new Date(1_700_000_000_000L);
        Date later = new Date(base.getTime() + 3 * 24 * HOUR + 5 * HOUR);
        // Three days and five hours give 3 in both directions (3 and -3), so the extra five hours
        // are dropped whatever the sign.
        assertEquals(3, DateUtils.getDifferenceInDays(later, base));
        assertEquals(-3, DateUtils.getDifferenceInDays(base, later));
        assertEquals(-90, DateUtils.getDifferenceInMinutes(base, new Date(base.getTime() + 90 * 60 * 1000L)));
    }

    @Test
    public void utcDaysCountCalendarDays() {
        // 23:00 UTC and 01:00 UTC the next day are two hours but one calendar day apart.
        Date lateEvening = new Date(Date.UTC(114, 2, 7, 23, 0, 0));
        // Date.UTC counts years from 1900 and months from 0, so these are 7 and 8 March 2014.
        Date nextMorning = new Date(Date.UTC(114, 2, 8, 1, 0, 0));
        assertEquals(1, DateUtils.getDifferenceInDaysUTC(nextMorning, lateEvening));
        assertEquals(-1, DateUtils.getDifferenceInDaysUTC(lateEvening, nextMorning));
        // Midnight and 23:00 on the same UTC date count as the same day, so the result is 0.
        assertEquals(0, DateUtils.getDifferenceInDaysUTC(lateEvening, new Date(Date.UTC(114, 2, 7, 0, 0, 0))));
        // Before 1970 the day still starts at midnight.
        assertEquals(1, DateUtils.getDifferenceInDaysUTC(new Date(Date.UTC(69, 11, 31, 0, 30, 0)), new Date(Date.UTC(69, 11, 30, 23, 30, 0))));
    }

    @Test
    public void checkInOpensADayBeforeDeparture() {
        long now = System.currentTimeMillis();
        // The test checks 23 hours ahead (open), 25 hours ahead (not yet open) and one hour past
        // (closed).
        assertTrue(DateUtils.isCheckinable(new Date(now + 23 * HOUR)));
        assertFalse(DateUtils.isCheckinable(new Date(now + 25 * HOUR)));
        assertFalse(DateUtils.isCheckinable(new Date(now - HOUR)));
    }
}
