/*
 * Opens the main menu and the More menu, presses each button and checks the intent it starts. Web
 * pages go to WebViewActivity with a title extra and a URL extra, while More and in-flight
 * entertainment open screens of their own. press hands each intent to assertPage, and each press
 * consumes the recorded start, so the next press sees only its own.
 */
package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.QuareZa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web pages of the main and More menus, each opened in the app under its title.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Query string appended to every expected page URL, so each page URL must end in exactly these
     * parameters, e.g. the check-in URL followed by "?locale=en&hide=true...".
     */
    private static final String FLAGS = "?locale=en&hide=true&hideback=true&isNativeApp=true";

    private static Intent press(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so consecutive presses on one
        // screen never see an earlier button's start.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertPage(Intent page, String title, String url) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("webtitle"));
        // The URL extra must equal the base URL with FLAGS appended, character for character.
        assertEquals(url + FLAGS, page.getStringExtra("url"));
    }

    @Test
    public void mainMenuOpensCheckIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertPage(press(main, R.id.buttonCheckIn), "Check-in", "http://mci.airline.example/mci/start");
        // More is not a web page; it opens the submenu activity directly.
        assertEquals(SubmenuMoreActivity.class.getName(), press(main, R.id.buttonMore).getComponent().getClassName());
    }

    @Test
    public void moreMenuOpensItsPages() {
        SubmenuMoreActivity more = Robolectric.buildActivity(SubmenuMoreActivity.class).setup().get();
        // The More screen's title is read from the activity itself.
        assertEquals("More", more.getTitle().toString());
        assertPage(press(more, R.id.buttonInformationAndServices), "Information and services",
                "http://m.airline.example/portal-web/mobile/static/info.html");
        assertPage(press(more, R.id.buttonMobilePlus), "Mobile Plus",
                "https://services.airline.example/portal-web/mobile/proindex");
        assertPage(press(more, R.id.buttonDelayedCancelled), "Delayed or cancelled flights",
                "http://m.airline.example/portal-web/mobile/static/cdfs.html");
        assertPage(press(more, R.id.buttonContactUs), "Contact us",
                "http://m.airline.example/portal-web/mobile/static/contact.html");
        // In-flight entertainment leads to the lobby rather than to a web page.
        assertEquals(RougeIFELobbyActivity.class.getName(),
                press(more, R.id.buttonInflightEntertainment).getComponent().getClassName());
    }
}
