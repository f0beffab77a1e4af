/*
 * Opens the alerts form from a flight's details and saves a departure alert by e-mail. It reopens
 * the form with the same intent to see it filled in, then switches to phone and agrees to the
 * disclaimer. Finally it checks that the server kept a single, updated subscription. subscriptions
 * reads the server's stored subscriptions on every call, so each check sees the state after the
 * latest save; text and checked read form fields by id.
 */
package com.QuareZa.Activities;

import static com.QuareZa.Screens.next;
import static com.QuareZa.Screens.open;
import static com.QuareZa.Screens.settle;
import static com.QuareZa.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.QuareZa.Looping;
import com.QuareZa.R;
import com.QuareZa.Screens;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import carrier.CarrierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job A11: departure and arrival alerts for a flight, saved to the carrier stand-in by e-mail, then
 * by phone through the disclaimer, and the saved form filled in when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Set by Screens.start, which reuses the server it started earlier, if any.
     */
    private CarrierServer server;

    private List<Map<String, String>> subscriptions(LocalDate day) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : server.subscriptions().values()) {
            // Matches flight 856 and the date as zero-padded month and day, then the year, joined
            // by dashes: month 3 and day 7 give "03-07-" followed by the four-digit year.
            if (s.get("flightNumber").equals("856") && s.get("date").equals(String.format("%02d-%02d-%d", day.getMonthValue(), day.getDayOfMonth(), day.getYear()))) {
                found.add(s);
            }
        }
        return found;
    }

    private static String text(NotificationActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    private static boolean checked(NotificationActivity form, int id) {
        return ((CompoundButton) form.findViewById(id)).isChecked();
    }

    @Test
    public void savedByEmailThenByPhoneAndFilledInNextTime() throws Exception {
        server = Screens.start();
        LocalDate day = LocalDate.now().plusDays(4);
        FlightDetailsActivity details = Screens.details("856", day, "AC856");
        details.findViewById(R.id.btn_notifications).performClick();
        // peek leaves the intent recorded so next can still take it; the kept copy reopens the
        // form twice later.
        Intent opening = shadowOf(details).peekNextStartedActivity();
        NotificationActivity form = next(details, NotificationActivity.class);
        // Waits until the progress dialog is gone, so the form has its loaded state before it is
        // clicked.
        settle();

        // Ticking departure shows the notification fields.
        form.findViewById(R.id.cb_departure).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.view_notification).getVisibility());
        ((EditText) form.findViewById(R.id.editPrimaryEmail)).setText("pat@mail.example");
        // toast clears earlier toasts, runs the click and waits for the first toast after it.
        assertEquals("Notification saved", toast(form.findViewById(R.id.btn_save)::performClick));
        assertEquals(1, subscriptions(day).size());
        assertEquals("pat@mail.example", subscriptions(day).get(0).get("primaryEmailAddress"));
        // The departure and arrival flags are stored as the strings "True" and "False".
        assertEquals("True", subscriptions(day).get(0).get("notifyDeparture"));
        assertEquals("False", subscriptions(day).get(0).get("notifyArrival"));
        // Save is disabled right after a successful save, and stays so when the saved form is
        // opened again.
        assertFalse(form.findViewById(R.id.btn_save).isEnabled());

        NotificationActivity again = open(NotificationActivity.class, opening);
        settle();
        assertTrue(checked(again, R.id.cb_departure) && !checked(again, R.id.cb_arrival));
        assertEquals("pat@mail.example", text(again, R.id.editPrimaryEmail));
        assertFalse(again.findViewById(R.id.btn_save).isEnabled());

        // By phone, once the disclaimer is agreed to; the e-mail subscription makes way.
        again.findViewById(R.id.primary_phone).performClick();
        // Choosing phone enables the phone field.
        assertTrue(again.findViewById(R.id.editPrimaryPhone).isEnabled());
        ((EditText) again.findViewById(R.id.editPrimaryPhone)).setText("5145550100");
        assertEquals("Notification saved", toast(() -> {
            again.findViewById(R.id.btn_save).performClick();
            // Saving opens the disclaimer as a dialog fragment. The test waits until the fragment
            // exists, then presses its positive button, which completes the save and shows the
            // toast.
            Looping.until(() -> again.getFragmentManager().findFragmentByTag("") != null);
            AlertDialog disclaimer = (AlertDialog) ((DialogFragment) again.getFragmentManager().findFragmentByTag("")).getDialog();
            disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }));
        // Still one subscription for the flight and day: the phone subscription took the e-mail
        // one's place, and its e-mail address is empty.
        assertEquals(1, subscriptions(day).size());
        assertEquals("5145550100", subscriptions(day).get(0).get("primaryMobilePhoneNumber"));
        assertEquals("", subscriptions(day).get(0).get("primaryEmailAddress"));

        NotificationActivity third = open(NotificationActivity.class, opening);
        settle();
        // The third opening selects phone and fills in the saved number.
        assertTrue(checked(third, R.id.primary_phone));
        assertEquals("5145550100", text(third, R.id.editPrimaryPhone));
    }
}
