/*
 * Seeds the saved-flight settings with two segments fetched from the carrier server, then opens My
 * Flights and reads its list. One segment has a locally altered status and one is dated five days
 * back. openRefreshed waits for the "Updated" toast that ends a refresh, and flight fetches one
 * flight for a UTC day. The test checks the empty screen first, then the refreshed and pruned list
 * and the number of saved segments.
 */
package com.QuareZa.Activities;

import static com.QuareZa.Screens.open;
import static com.QuareZa.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.QuareZa.Looping;
import com.QuareZa.R;
import com.QuareZa.Screens;
import com.QuareZa.ServiceClient.Model.Flights;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.Settings.Model.SegmentInfo;
import com.QuareZa.Settings.Model.UserSettings;
import com.QuareZa.Settings.Settings;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job A10: My Flights lists the saved segments by date, refreshes them from the carrier stand-in
 * and drops the ones that landed days ago; its add button opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFlightsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Screens.start();
    }

    private MyFlightsActivity openRefreshed() {
        // Clearing toasts first means the wait below can only be met by an "Updated" toast shown
        // after this opening, not one left from earlier. Looping.until fails after about ten
        // seconds.
        ShadowToast.reset();
        MyFlightsActivity myFlights = open(MyFlightsActivity.class, MyFlightsActivity.createOpeningIntent(app));
        Looping.until(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        return myFlights;
    }

    private static Flights flight(String number, LocalDate day) throws Exception {
        // Midnight of the day in UTC, turned into a Date for the request; the first flight of the
        // answer is returned.
        Date utc = Date.from(day.atStartOfDay(ZoneOffset.UTC).toInstant());
        return new WebServiceClient().getFlightsByFlightNumber("AC", number, utc, true).flights.get(0);
    }

    @Test
    public void savedFlightsRefreshedAndOldOnesDropped() throws Exception {
        // With no saved segments the empty-state view shows and the add button leads to
        // FindFlightActivity. next asserts the class of the started screen before opening it.
        MyFlightsActivity empty = openRefreshed();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_flights).getVisibility());
        empty.findViewById(R.id.btn_add_flight).performClick();
        Screens.next(empty, FindFlightActivity.class);

        // Saved in an earlier run: a flight whose status has changed since, and one that landed days ago.
        LocalDate day = Screens.day("870", "ON TIME");
        // day is the first date from four days ahead on which the server reports flight 870 as "ON
        // TIME", so the refresh has a known status to restore.
        Flights soon = flight("870", day);
        Flights old = flight("301", LocalDate.now().minusDays(5));
        // Setting CANCELLED locally makes the saved copy differ from the server; a list showing
        // "On time" proves the refresh replaced it.
        soon.segments.get(0).overallStatus = "CANCELLED";
        UserSettings settings = Settings.getUserSettings(app);
        settings.addSegment(new SegmentInfo(old.segments.get(0)), old);
        settings.addSegment(new SegmentInfo(soon.segments.get(0)), soon);
        // Saving and then loading again puts the segments through their stored form, as an earlier
        // run would have left them.
        Settings.save(app);
        Settings.load(app);

        MyFlightsActivity myFlights = openRefreshed();
        ListView list = myFlights.findViewById(android.R.id.list);
        assertEquals(View.GONE, myFlights.findViewById(R.id.no_flights).getVisibility());
        String date = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US).format(day);
        // Each row is its visible texts joined by spaces: a date header in the US "EEE, MMM d"
        // form, the flight row, and a final row with no text.
        assertEquals(Arrays.asList(date, "AC870 Montreal 18:30 Paris 07:40+1 On time", ""), rows(list));
        // Only one segment remains in the settings, so the one from five days back was removed,
        // not just hidden.
        assertEquals(1, Settings.getUserSettings(app).myFlights.size());
    }
}
