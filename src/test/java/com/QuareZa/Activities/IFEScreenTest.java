/*
 * Opens the IFE screen the way the lobby does and drives the portal page through Page. Page
 * reports load start, failure and finish, calls ifapi functions and sends portal notifications,
 * while the main looper is idled or advanced so timed work runs. fromTheLobby is shared with
 * IFEMediaTest. open and close wrap each test around one screen: a test that opens a second screen
 * destroys it itself, and the reopening test puts each new controller back into the field so close
 * still tears it down. Loading state is read from the children of the view with id 99993, at
 * indexes 0 to 2.
 */
package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.QuareZa.Page;
import com.QuareZa.R;

import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.shellapp.ShellAppV1;

import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The IFE screen as the lobby opens it on the in-flight Wi-Fi: the portal shell's loading, error,
 * popups and notifications, with the page's part played by {@link Page}.
 */
@RunWith(RobolectricTestRunner.class)
public class IFEScreenTest {
    private ActivityController<RougeIFEActivity> controller;
    private RougeIFEActivity screen;

    /** The IFE screen as the lobby opens it on the in-flight Wi-Fi. */
    static ActivityController<RougeIFEActivity> fromTheLobby() {
        // The lobby's launch path runs on the in-flight Wi-Fi network named by AppStartTest.
        AppHost.connectToWifi(AppStartTest.IN_FLIGHT_SSID);
        RougeIFELobbyActivity lobby = Robolectric.buildActivity(RougeIFELobbyActivity.class).setup().get();
        lobby.findViewById(R.id.launchPlayer).performClick();
        // The IFE screen is built from the intent the lobby started, so it gets whatever the lobby
        // put in it, and setup brings it up.
        ActivityController<RougeIFEActivity> controller = Robolectric.buildActivity(RougeIFEActivity.class, shadowOf(lobby).getNextStartedActivity()).setup();
        // Runs the work queued on the main looper during setup before the controller is handed
        // back.
        idle();
        return controller;
    }

    @Before
    public void open() {
        controller = fromTheLobby();
        screen = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Idling after destroy lets teardown work posted to the main looper run before the image
        // queues end.
        idle();
        Page.endImageQueues();
    }

    private static void idle() {
        // idle runs only tasks already due; tests use idleFor when delayed work must run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loading view's images: spinner, loading, error. */
    private View image(int index) {
        return ((ViewGroup) screen.findViewById(99993)).getChildAt(index);
    }

    @Test
    public void thePortalLoadsAndTheVeilAndLoadingImageGiveWay() {
        Page portal = Page.portal(screen);
        // The screen points the portal at this address.
        assertEquals("http://www.inflightplayer.example/", portal.url());
        portal.started();
        idle();
        // Right after started, the veil covers the page and image 1 is visible.
        assertTrue(screen.findViewById(R.id.fl_loading_veil).isShown());
        assertEquals(View.VISIBLE, image(1).getVisibility());

        // After four seconds of looper time the veil is gone, while image 1 still shows over the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(screen.findViewById(R.id.fl_loading_veil).isShown());
        assertTrue(portal.view.isShown());
        assertTrue(image(1).isShown());

        // finished hides image 1 without showing the error image.
        portal.finished();
        idle();
        assertFalse(image(1).isShown());
        assertFalse(image(2).isShown());
    }

    @Test
    public void aLoadErrorShowsTheErrorImageAndReloads() {
        Page portal = Page.portal(screen);
        // Four seconds first, so the veil is gone before the load fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        portal.started();
        // The failure goes to the page client as error code -2 with a description.
        portal.failed(-2, "host not found");
        portal.finished();
        idle();
        assertTrue(image(2).isShown());
        assertFalse(image(1).isShown());
        // The error does not reload the page at once.
        assertEquals(0, shadowOf(portal.view).getReloadInvocations());

        // Five more seconds of looper time bring exactly one reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, shadowOf(portal.view).getReloadInvocations());
        // A clean start and finish after the reload hide the error image.
        portal.started();
        portal.finished();
        idle();
        assertFalse(image(2).isShown());
    }

    @Test
    public void aLoadErrorStillShowsTheErrorImageAfterTheScreenTurns() {
        Page portal = Page.portal(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        portal.started();
        portal.failed(-2, "host not found");
        idle();
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so screen is fetched again and the error
        // image is checked on the new instance.
        controller.configurationChange(landscape);
        screen = controller.get();
        idle();
        assertEquals(View.VISIBLE, image(2).getVisibility());
        assertNotNull(((ImageView) image(2)).getDrawable());
    }

    @Test
    public void aSpinnerSetBeforeTheLoadShowsItsImageWhenTheLoadStarts() {
        ((ShellAppV1) screen.getFragmentManager().findFragmentByTag("shell_fragment")).setSplashSpinnerResId(R.drawable.ife_en_loading);
        Page.portal(screen).started();
        idle();
        assertEquals(View.VISIBLE, image(0).getVisibility());
        assertNotNull(((ImageView) image(0)).getDrawable());
    }

    @Test
    public void aClearedPortalLetsAnotherScreensPortalFail() {
        ((ShellAppV1) screen.getFragmentManager().findFragmentByTag("shell_fragment")).clear();
        ActivityController<RougeIFEActivity> other = fromTheLobby();
        Page portal = Page.portal(other.get());
        portal.started();
        portal.failed(-2, "host not found");
        idle();
        assertEquals(View.VISIBLE, ((ViewGroup) other.get().findViewById(99993)).getChildAt(2).getVisibility());
        // The second screen is destroyed here because close handles only controller.
        other.pause().stop().destroy();
    }

    @Test
    public void backWithAPopupOpenClosesThePopupThenGoesBackInThePage() {
        Page portal = Page.portal(screen);
        portal.started();
        portal.finished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // hasEventSupport answers "true" for the pa_state event.
        assertEquals("true", portal.call("ifapi.hasEventSupport", "{\"event\":\"inflight.app.pa_state\"}", "1"));
        portal.call("ifapi.openPopup", "{\"url\":\"http://www.inflightplayer.example/help\"}", "2");
        idle();
        ViewGroup popups = Page.popups(screen);
        assertEquals(1, popups.getChildCount());
        Page popup = new Page((android.webkit.WebView) popups.getChildAt(0));
        assertEquals("http://www.inflightplayer.example/help", popup.url());

        screen.onBackPressed();
        idle();
        assertEquals(0, popups.getChildCount());
        // Closing the popup with Back answers the openPopup call, id 2, with an empty result;
        // lastScript is printed on failure.
        assertTrue(portal.lastScript(), portal.lastScript().contains("ifapiCallback(\"2\", \"\")"));
        assertFalse(screen.isFinishing());

        // A popup closes itself from its own page too.
        portal.call("ifapi.openPopup", "{\"url\":\"http://www.inflightplayer.example/map\",\"x\":10,\"y\":20}", "3");
        idle();
        popup = new Page((android.webkit.WebView) popups.getChildAt(0));
        // The popup calls closePopup from its own page with id 4, and the answer goes to the
        // opener's call, id 3.
        popup.call("ifapi.closePopup", "", "4");
        idle();
        assertEquals(0, popups.getChildCount());
        assertTrue(portal.lastScript(), portal.lastScript().contains("ifapiCallback(\"3\", \"\")"));

        // With no popup, Back goes back in the page's history, and then closes the screen. The
        // browser's history: the portal, then one of its pages.
        shadowOf(portal.view).pushEntryToHistory(portal.url());
        shadowOf(portal.view).pushEntryToHistory("http://www.inflightplayer.example/films");
        screen.onBackPressed();
        assertEquals(1, shadowOf(portal.view).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The second Back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theExitNotificationClosesTheScreen() {
        Page portal = Page.portal(screen);
        portal.started();
        portal.finished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A version notification alone leaves the screen open.
        portal.notification("ifapi.portal.version", "2.1");
        idle();
        assertFalse(screen.isFinishing());
        portal.notification("ifapi.portal.exit", "");
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPortalNotificationSendsOneLoadingCompleteWithThePagesUrlAlsoAfterTheScreenOpensAgain() {
        List<String> urls = new ArrayList<>();
        // The receiver keeps only PORTAL_LOADING_COMPLETE events and collects the portal URL from
        // their event data bundle.
        BroadcastReceiver app = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("PORTAL_LOADING_COMPLETE".equals(intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName())))
                    urls.add(intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName())
                            .getString(InFlightIntentExtras.EVENT_DATA_SHELLAPP_PORTAL_URL.getKeyName()));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(app,
                new IntentFilter(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction()));
        // Two rounds: the first on the screen from open, the second after close and a fresh
        // fromTheLobby.
        for (int opened = 1; opened <= 2; opened++) {
            Page portal = Page.portal(screen);
            portal.started();
            portal.finished();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Cleared after the load, so only broadcasts caused by the version notification are
            // counted, and exactly one URL is expected.
            urls.clear();
            portal.notification("ifapi.portal.version", "4.2.1");
            idle();
            assertEquals("opened " + opened, List.of("http://www.inflightplayer.example/"), urls);

            // close tears this screen down before controller and screen are replaced; after the
            // loop, the last screen is left for the closing close.
            close();
            controller = fromTheLobby();
            screen = controller.get();
        }
        // Unregisters the receiver so it does not collect later broadcasts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(app);
    }
}
