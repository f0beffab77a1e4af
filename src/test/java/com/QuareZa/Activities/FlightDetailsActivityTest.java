/*
 * Drives the flight details screen through the Screens helpers. The first test checks the texts
 * shown for an on-time flight and a delayed one. The second test saves and removes segments with
 * the add and delete buttons. Any press that asks about one or all segments goes through answer,
 * which clicks a button of the latest alert dialog and returns the toast. saved reads back what
 * the user settings hold. The second test also calls Settings.load and reopens the flight from My
 * Flights, so removing all segments is checked after the settings are loaded again.
 */
package com.QuareZa.Activities;

import static com.QuareZa.Screens.details;
import static com.QuareZa.Screens.texts;
import static com.QuareZa.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.QuareZa.Looping;
import com.QuareZa.R;
import com.QuareZa.Screens;
import com.QuareZa.Settings.Model.SegmentInfo;
import com.QuareZa.Settings.Model.UserSettings;
import com.QuareZa.Settings.Settings;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import carrier.CarrierServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs A7 to A9: a segment's details, opened from the results, and adding and removing one or all
 * segments of a flight, also after the settings are loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightDetailsActivityTest {
    /**
     * Application context, used to read the user settings and to build the My Flights opening
     * intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Screens.start();
    }

    private static String date(LocalDate day) {
        // The pattern gives the short weekday, the short month and the day without a leading zero,
        // in US English, which is the form the screen shows after each time.
        return DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US).format(day);
    }

    @Test
    public void detailsShowTheSegmentAndRefresh() throws Exception {
        // The day comes from Screens.day for status ON TIME, and the screen is then opened for
        // flight 870 on that day from the row AC870.
        LocalDate day = Screens.day("870", "ON TIME");
        FlightDetailsActivity details = details("870", day, "AC870");

        List<String> texts = texts(details);
        // Arrival is expected on day plus one because the 18:30 departure and the 07:40 arrival
        // fall on consecutive dates. containsAll ignores order and extra texts, and the whole list
        // is the failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("AC870", "On time", "Scheduled",
                "Montreal (YUL)", "18:30 " + date(day), "Paris (CDG)", "07:40 " + date(day.plusDays(1)), "7 hours, 10 minutes",
                "Airbus A330-300", "Mainline", "5520 km", "Business,\nPremium Economy,\nEconomy", "Dinner")));
        assertTrue(!texts.contains("First"));
        // With no delay, the revised departure field stays GONE.
        assertEquals(View.GONE, details.findViewById(R.id.txt_departs_revised).getVisibility());
        // Pressing refresh in the options menu must end with an Updated toast.
        assertEquals("Updated", toast(() -> shadowOf(details).clickMenuItem(R.id.action_refresh)));

        // A delayed flight shows its revised times.
        LocalDate late = Screens.day("870", "DELAYED");
        TextView revised = details("870", late, "AC870").findViewById(R.id.txt_departs_revised);
        assertEquals(View.VISIBLE, revised.getVisibility());
        // The expected revised time is built from the delay the carrier server holds for that day,
        // so the check follows whatever delay it returns.
        int delay = CarrierServer.status("870", late).delayMinutes;
        // Adds the delay in minutes to 18:30. With a delay of 45, 30 + 45 = 75 gives hour 18 + 1 =
        // 19 and minute 75 % 60 = 15, so "19:15 " followed by the date.
        assertEquals(String.format("%02d:%02d ", 18 + (30 + delay) / 60, (30 + delay) % 60) + date(late), revised.getText().toString());
        assertTrue(texts(revised.getRootView()).contains("Delayed"));
    }

    /** Presses the button, answers the one-or-all question and returns the toast. */
    private String answer(View button, int which) {
        return toast(() -> {
            button.performClick();
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            // The question must be on screen before one of its buttons is pressed; which is a
            // DialogInterface button constant.
            assertTrue(question.isShowing());
            question.getButton(which).performClick();
        });
    }

    private List<String> saved() {
        List<String> saved = new ArrayList<String>();
        for (SegmentInfo si : Settings.getUserSettings(app).myFlights) {
            // Each saved segment becomes its flight number plus its departure airport code, such
            // as "1900 YUL".
            saved.add(si.segmentData.flightNumber + " " + si.segmentData.departureStationInfo.airport);
        }
        return saved;
    }

    private static void waitForTheButtons() {
        // Advances the main looper's clock by one second; the test does this between presses of
        // add and delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addAndRemoveOneOrAllSegments() throws Exception {
        // Opens flight 1900 four days ahead, from the row "AC1900 Montreal".
        FlightDetailsActivity details = details("1900", LocalDate.now().plusDays(4), "AC1900 Montreal");
        View add = details.findViewById(R.id.btn_add_flight);
        View delete = details.findViewById(R.id.btn_delete_flight);

        // The neutral answer saves only the opened segment, the one leaving YUL, and the delete
        // button then shows.
        assertEquals("Flight added to My Flights", answer(add, DialogInterface.BUTTON_NEUTRAL));
        assertEquals(Arrays.asList("1900 YUL"), saved());
        assertEquals(View.VISIBLE, delete.getVisibility());
        waitForTheButtons();
        // One segment saved: removed without a question.
        assertEquals("Flight removed from My Flights", toast(delete::performClick));
        assertEquals(Arrays.asList(), saved());
        waitForTheButtons();
        // The positive answer saves both segments of flight 1900, which come back listed YHZ
        // before YUL.
        answer(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("1900 YHZ", "1900 YUL"), saved());

        // Next start: the settings are loaded again and the flight is opened from My Flights.
        Settings.load(app);
        MyFlightsActivity myFlights = Screens.open(MyFlightsActivity.class, MyFlightsActivity.createOpeningIntent(app));
        // My Flights is ready once its Updated toast has appeared.
        Looping.until(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        Screens.tapRow(myFlights.findViewById(android.R.id.list), "AC1900 Montreal");
        View again = Screens.next(myFlights, FlightDetailsActivity.class).findViewById(R.id.btn_delete_flight);
        Screens.settle();
        // With two segments saved, delete asks the question, and the positive answer removes both.
        assertEquals("Flight removed from My Flights", answer(again, DialogInterface.BUTTON_POSITIVE));
        UserSettings settings = Settings.getUserSettings(app);
        // Both the list and the map in the user settings must be empty.
        assertTrue(settings.myFlights.isEmpty() && settings.myFlightsMap.isEmpty());
    }
}
