/*
 * Checks with Robolectric that openAirCanadaLink starts WebViewActivity, which shows the given
 * title and loads the URL with the app's query parameters and the extra string added. It also
 * checks that, when there is no active network, the link opens NoInternetActivity instead. The
 * shadow activity records each started intent without launching it. The first test then builds
 * WebViewActivity from the recorded intent, which puts the extras it was given into that activity.
 */
package com.QuareZa.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.QuareZa.Activities.NoInternetActivity;
import com.QuareZa.Activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    @Test
    public void linkOpensThePageWithItsTitle() {
        Activity from = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // The extra string is added word for word after the fixed parameters, leading '&'
        // included, as the expected URL below shows.
        NavigationUtils.openAirCanadaLink(from, "Contact us", "http://m.airline.example/contact.html", "&depcty=YUL");

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        // Building from the recorded intent gives the page the same extras that openAirCanadaLink
        // put into the intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals("Contact us", page.getTitle().toString());
        assertEquals("http://m.airline.example/contact.html?locale=en&hide=true&hideback=true&isNativeApp=true&depcty=YUL",
                shadowOf(findWebView(page)).getLastLoadedUrl());
    }

    @Test
    public void offlineLinkOpensTheNoInternetScreen() {
        Activity from = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) from.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app read the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        NavigationUtils.openAirCanadaLink(from, "Check-in", "http://mci.airline.example/mci/start");

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), started.getComponent().getClassName());
    }

    private static WebView findWebView(Activity page) {
        // Expects the WebView to be the first child of the content frame; any other view there
        // makes the cast throw.
        android.view.ViewGroup content = page.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
