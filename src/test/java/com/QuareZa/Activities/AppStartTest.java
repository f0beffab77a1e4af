/*
 * Tests the app's start through AppHost.run, which returns the screen the launch ends on, and the
 * main menu built directly with Robolectric. One CarrierServer serves the whole class on a free
 * port; its url is published as carrier.services.url before any test runs, and both are undone
 * after the last. Each launch test varies one input: no network name, the quoted in-flight name,
 * or a shadow that makes loading cabin names throw. The main-menu tests check that the upgrade
 * notice can't be dismissed and that an offline start shows the no-connection toast.
 */
package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.QuareZa.Dictionaries.CabinNames;
import com.QuareZa.Dialogs.UpgradeDialogFragment;
import com.QuareZa.R;

import carrier.CarrierServer;
import host.AppHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as the launcher runs it, and the main menu's gate and warning.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** A name the in-flight Wi-Fi check accepts, as the device reports it: quoted. */
    static final String IN_FLIGHT_SSID = "\"aircanadarouge 42\"";

    /**
     * Static because it is started and stopped once per class, in the static BeforeClass and
     * AfterClass methods.
     */
    private static CarrierServer carrier;

    @BeforeClass
    public static void startCarrier() throws Exception {
        carrier = CarrierServer.start(0);
        // Set only after the start, so the url carries the port the server actually bound.
        System.setProperty("carrier.services.url", carrier.url());
    }

    @AfterClass
    public static void stopCarrier() {
        carrier.stop();
        System.clearProperty("carrier.services.url");
    }

    @Test
    public void launcherLoadsThenOpensTheMainMenu() throws Exception {
        Activity screen = AppHost.run(null);
        assertEquals(MainActivity.class, screen.getClass());
        // The dictionaries filled during the launch are readable afterwards: YUL and J both
        // resolve to names.
        assertEquals("Montreal", com.QuareZa.Dictionaries.Airports.airportCodeToName("YUL"));
        assertEquals("Business", CabinNames.convertName("J"));
    }

    /** Fails the cabin names' load, as a broken resource would. */
    @Implements(CabinNames.class)
    public static class FailingCabinNames {
        /**
         * Replaces CabinNames.initialize so every call throws; the Config below lists the
         * Dictionaries package as instrumented so Robolectric can apply this shadow to the app
         * class.
         */
        @Implementation
        public static void initialize(Context context) {
            throw new IllegalStateException("cabin names can't be read");
        }
    }

    @Test
    @Config(shadows = FailingCabinNames.class, instrumentedPackages = "com.QuareZa.Dictionaries")
    public void aFailedLoadOpensTheNoInternetScreen() throws Exception {
        // A failed dictionary load ends the launch on NoInternetActivity, not the main menu.
        assertEquals(NoInternetActivity.class, AppHost.run(null).getClass());
    }

    @Test
    public void onTheInFlightWifiTheLauncherGoesStraightToTheLobby() throws Exception {
        // Given the in-flight network name, the launch skips the main menu entirely.
        assertEquals(RougeIFELobbyActivity.class, AppHost.run(IN_FLIGHT_SSID).getClass());
    }

    @Test
    public void mainMenuIsAlwaysUnderTheUpgradeNotice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice is looked up by the empty tag it was added under.
        DialogFragment notice = (DialogFragment) main.getFragmentManager().findFragmentByTag("");
        assertTrue(notice instanceof UpgradeDialogFragment);
        assertFalse(notice.isCancelable());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the neutral button starts a view intent for the new-app url, yet the dialog
        // stays showing, so the menu remains under it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(main.getString(R.string.newapp_url), opened.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void offlineMainMenuWarns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the main menu sees no connection when it is set up.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection_toast), ShadowToast.getTextOfLatestToast());
    }
}
