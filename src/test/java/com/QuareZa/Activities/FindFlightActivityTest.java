/*
 * Each test starts from Screens.start, opens FindFlightActivity with its own opening intent, fills
 * the form by view id, presses search and follows the started FlightResultsActivity through
 * Screens.next. Results are read as row texts via Screens.rows once the list has an adapter, since
 * they arrive asynchronously. Errors are read either from the message dialog shown under the empty
 * fragment tag or from the latest toast. The helpers all work on the find field, which the
 * rotation test replaces with its own recreated screen.
 */
package com.QuareZa.Activities;

import static com.QuareZa.Screens.next;
import static com.QuareZa.Screens.open;
import static com.QuareZa.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.QuareZa.Looping;
import com.QuareZa.R;
import com.QuareZa.Screens;
import com.QuareZa.Settings.Settings;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs A4 to A6: the three searches, typed into the bound fields of the search screen and sent to
 * the carrier stand-in, and the results they list.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFlightActivityTest {
    private FindFlightActivity find;

    @Before
    public void openSearch() throws Exception {
        Screens.start();
        find = open(FindFlightActivity.class, FindFlightActivity.createOpeningIntent(RuntimeEnvironment.getApplication()));
    }

    private void type(int id, String text) {
        ((EditText) find.findViewById(id)).setText(text);
    }

    /**
     * DatePicker months run 0 to 11 while LocalDate's run 1 to 12, so March (3) is passed as 2.
     */
    private void pick(int id, LocalDate day) {
        ((DatePicker) find.findViewById(id)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    private ListView search() {
        // The click starts the results screen; next returns it once it is the next started
        // activity.
        find.findViewById(R.id.btn_search).performClick();
        FlightResultsActivity results = next(find, FlightResultsActivity.class);
        ListView list = results.findViewById(android.R.id.list);
        // The adapter is set only after the carrier reply, so the list is returned once it has
        // one.
        Looping.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void byFlightNumberAndDate() throws Exception {
        type(R.id.flightNumber, "870");
        // Screens.day picks the date for flight 870 with status ON TIME.
        pick(R.id.date_for_flight_number, Screens.day("870", "ON TIME"));
        ListView list = search();

        List<String> rows = rows(list);
        // Three rows; row 1 is the flight line, and rows 0 and 2 are not checked here.
        assertEquals(3, rows.size());
        assertEquals("AC870 Montreal 18:30 Paris 07:40+1 On time", rows.get(1));
        // A flight-number search offers to add what it found to My Flights.
        View add = ((View) list.getParent()).findViewById(R.id.btn_add_flight);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals("Flight added to My Flights", ShadowToast.getTextOfLatestToast());
        // The added flight is persisted: the first entry of My Flights carries number 870.
        assertEquals("870", Settings.getUserSettings(find).myFlights.get(0).segmentData.flightNumber);
    }

    /** Types the start of a city, opens the suggestions with the field's button and picks the one left. */
    private void choose(int id, int button, String typed) {
        AutoCompleteTextView field = find.findViewById(id);
        field.setText(typed);
        // Waits until the typed prefix narrows the suggestions to exactly one, so position 0 below
        // is that one.
        Looping.until(() -> field.getAdapter().getCount() == 1);
        find.findViewById(button).performClick();
        assertTrue(field.isPopupShowing());
        // What a tap on the suggestion hands the field's listener.
        ListView suggestions = new ListView(find);
        suggestions.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    @Test
    public void betweenTwoCitiesWithSwap() throws Exception {
        find.findViewById(R.id.radio_city).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.view_bycity).getVisibility());
        choose(R.id.autoCompleteDeparts, R.id.btnDeparts, "Vanc");
        choose(R.id.autoCompleteArrives, R.id.btnArrives, "Mont");
        // Swap exchanges the two chosen cities, so the search runs Montreal to Vancouver.
        find.findViewById(R.id.btn_swap).performClick();
        assertEquals("Montreal", ((TextView) find.findViewById(R.id.autoCompleteDeparts)).getText().toString());
        assertEquals("Vancouver", ((TextView) find.findViewById(R.id.autoCompleteArrives)).getText().toString());
        pick(R.id.date_for_city, LocalDate.now().plusDays(4));
        ListView list = search();

        // Direct flights, then connecting ones, each under its title and date.
        List<String> rows = rows(list);
        // Nine rows: title at 0 with AC301 at 2, connecting title at 4 with its two legs at 6 and
        // 7.
        assertEquals(9, rows.size());
        assertEquals("Direct flight", rows.get(0));
        assertTrue(rows.get(2), rows.get(2).startsWith("AC301 Montreal"));
        assertEquals("Connecting flight", rows.get(4));
        assertTrue(rows.get(6), rows.get(6).startsWith("AC401 Montreal"));
        assertTrue(rows.get(7), rows.get(7).startsWith("AC115 Toronto"));
        // City searches hide the add button; only flight-number and booking searches show it.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.btn_add_flight).getVisibility());
    }

    @Test
    public void byBookingReference() throws Exception {
        find.findViewById(R.id.radio_bookingreference).performClick();
        type(R.id.bookingRef, "abc123");
        type(R.id.lastName, "smith");
        ListView list = search();

        List<String> rows = rows(list);
        // The whole row list is the failure message, to show what came back.
        assertTrue(rows.toString(), rows.get(1).startsWith("AC301 Montreal") && rows.get(4).startsWith("AC870 Montreal"));
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.btn_add_flight).getVisibility());
    }

    private String bookingError(String pnr, String surname) {
        type(R.id.bookingRef, pnr);
        type(R.id.lastName, surname);
        find.findViewById(R.id.btn_search).performClick();
        return dialogMessage();
    }

    /** Waits for the message dialog, reads it and closes it with OK. */
    private String dialogMessage() {
        // Two waits: the fragment is added before its dialog is created, so the dialog can be null
        // at first.
        Looping.until(() -> find.getFragmentManager().findFragmentByTag("") != null);
        Looping.until(() -> ((DialogFragment) find.getFragmentManager().findFragmentByTag("")).getDialog() != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) find.getFragmentManager().findFragmentByTag("")).getDialog();
        String message = ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for removal stops the next call from reading this same dialog.
        Looping.until(() -> find.getFragmentManager().findFragmentByTag("") == null);
        return message;
    }

    @Test
    public void bookingNotFoundOrCancelledSaysSo() throws Exception {
        find.findViewById(R.id.radio_bookingreference).performClick();
        assertEquals("This booking has been cancelled (error 2303).", bookingError("cnx001", "brown"));
        // Only the start of the not-found message is checked; what follows it is left open.
        assertTrue(bookingError("zzz999", "smith").startsWith("We could not find this booking (error 2301)."));
    }

    @Test
    public void bookingErrorStaysWhenTheScreenTurns() throws Exception {
        // recreate needs an ActivityController, so this test builds the screen itself from the
        // opened intent.
        ActivityController<FindFlightActivity> screen = Robolectric.buildActivity(FindFlightActivity.class, find.getIntent()).setup();
        find = screen.get();
        find.findViewById(R.id.radio_bookingreference).performClick();
        type(R.id.bookingRef, "cnx001");
        type(R.id.lastName, "brown");
        find.findViewById(R.id.btn_search).performClick();
        Looping.until(() -> find.getFragmentManager().findFragmentByTag("") != null);
        // Rotated after the error fragment exists but before it is read; the message must survive
        // into the new instance.
        screen.recreate();
        find = screen.get();
        assertEquals("This booking has been cancelled (error 2303).", dialogMessage());
    }

    @Test
    public void searchThatFindsNothingSaysSo() throws Exception {
        type(R.id.flightNumber, "999");
        find.findViewById(R.id.btn_search).performClick();
        // Waits for any toast first, since the empty result arrives asynchronously.
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to find any flights", ShadowToast.getTextOfLatestToast());
    }
}
