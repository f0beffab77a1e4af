package com.QuareZa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.QuareZa.Dictionaries.Airports;
import com.QuareZa.Dictionaries.CabinNames;
import com.QuareZa.Dictionaries.DetailedStatuses;
import com.QuareZa.Dictionaries.Meals;
import com.QuareZa.Settings.Settings;

import com.QuareZa.Activities.FlightDetailsActivity;
import com.QuareZa.Activities.FlightResultsActivity;
import com.QuareZa.ServiceClient.WebServiceClient;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import carrier.CarrierServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the screen tests share: the carrier stand-in, the start the splash would give, and reading
 * what a screen shows.
 */
public class Screens {
    private static CarrierServer server;

    /** The stand-in (started once), the dictionaries loaded from it and empty settings. */
    public static CarrierServer start() throws Exception {
        if (server == null) {
            server = CarrierServer.start(0);
        }
        System.setProperty("carrier.services.url", server.url());
        Context context = RuntimeEnvironment.getApplication();
        Airports.initialize(context);
        CabinNames.initialize(context);
        DetailedStatuses.initialize(context);
        Meals.initialize(context);
        Settings.load(context);
        return server;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that from opens next, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Looping.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The texts of the visible text views, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Each row of the list as the texts it shows, joined by spaces. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))).trim());
        }
        return rows;
    }

    /** Taps the first row that shows text. */
    public static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The first day from four days on when the flight's status is overall. */
    public static LocalDate day(String number, String overall) {
        LocalDate day = LocalDate.now().plusDays(4);
        while (!CarrierServer.status(number, day).overall.equals(overall)) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Waits until the screen's progress dialog is gone. */
    public static void settle() {
        Looping.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Does something and waits for the toast it shows. */
    public static String toast(Runnable action) {
        ShadowToast.reset();
        action.run();
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The results of a flight-number search on a day, and the details of the segment in the row showing row. */
    public static FlightDetailsActivity details(String number, LocalDate day, String row) throws Exception {
        Date picked = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        FlightResultsActivity results = open(FlightResultsActivity.class, FlightResultsActivity.createOpeningIntent(
                RuntimeEnvironment.getApplication(), new WebServiceClient().getFlightsByFlightNumber("AC", number, picked, false), true));
        ListView list = results.findViewById(android.R.id.list);
        Looping.until(() -> list.getAdapter() != null);
        tapRow(list, row);
        FlightDetailsActivity details = next(results, FlightDetailsActivity.class);
        settle();
        return details;
    }
}
